/*
 * Loads the settings file on the first call to get() and keeps that one instance for the whole
 * process. The setters change this shared instance, so every later caller sees the new values.
 */
package com.garbero.android.logic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's settings, read once from client.properties beside this class: whether updates are
 * ignored (ignore_updates) and the login service's address (service_url).
 */
public class ClientConfig {

    private static ClientConfig instance;

    private boolean ignoresUpdates;
    private String serviceUrl;

    private ClientConfig(Properties settings) {
        // A missing key parses as false, and the match ignores case, so "TRUE" also counts.
        ignoresUpdates = Boolean.parseBoolean(settings.getProperty("ignore_updates"));
        // Null when the file has no service_url.
        serviceUrl = settings.getProperty("service_url");
    }

    /**
     * Synchronized so that two first calls on different threads don't both load the file and build
     * separate instances.
     */
    public static synchronized ClientConfig get() {
        if (instance == null) {
            Properties settings = new Properties();
            try (InputStream in = ClientConfig.class.getResourceAsStream("client.properties")) {
                settings.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("client.properties can't be read", e);
            }
            instance = new ClientConfig(settings);
        }
        return instance;
    }

    public boolean ignoresUpdates() {
        return ignoresUpdates;
    }

    public void setIgnoresUpdates(boolean ignoresUpdates) {
        this.ignoresUpdates = ignoresUpdates;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
