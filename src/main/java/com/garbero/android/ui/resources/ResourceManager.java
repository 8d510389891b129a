package com.garbero.android.ui.resources;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

/**
 * The SDK's texts. Each values file lies beside this class as name.properties; a text that takes
 * arguments holds their %s places.
 */
public class ResourceManager {

    private final Locale locale;
    private final Properties values = new Properties();

    /**
     * @param locale the texts' arguments are formatted for it; null takes the context's locale
     */
    public ResourceManager(Context context, Locale locale) {
        this.locale = locale != null ? locale : context.getResources().getConfiguration().locale;
    }

    public void loadValues(String name) {
        try (InputStream in = ResourceManager.class.getResourceAsStream(name + ".properties")) {
            values.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException("The values " + name + " can't be read", e);
        }
    }

    public String getString(String key) {
        return values.getProperty(key);
    }

    public String getString(String key, Object... args) {
        return String.format(locale, getString(key), args);
    }
}
