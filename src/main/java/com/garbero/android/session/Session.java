/*
 * Posts one login form to the service, reads the JSON answer into the session's bootstrap and
 * cycle list, and maps the answer's result text to a LoginResult. The caller fills email and
 * password before login. scheduleEnd later clears them, along with the answer's data, on the main
 * thread.
 */
package com.garbero.android.session;

import android.os.Handler;
import android.os.Looper;

import com.garbero.android.common.Bootstrap;
import com.garbero.android.common.Version;
import com.garbero.android.logic.Client;
import com.garbero.android.logic.ClientConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One session with the login service: the credentials, and what the service told at login.
 */
public class Session {

    public String email;
    public String password;

    private final Client client;
    private Bootstrap bootstrap;
    private TestCycle[] cycles = new TestCycle[0];

    public Session(Client client) {
        this.client = client;
    }

    /**
     * Sends the login to the service at the client settings' address; the client caches the
     * credentials. A service that can't be reached, or an answer that can't be read, gives
     * SERVICE_UNAVAILABLE.
     */
    public LoginResult login(long timestamp, String appKey, Version appVersion) {
        // The credentials are cached before the request, so they stay cached even when the service
        // can't be reached.
        client.cacheValue("email", email);
        client.cacheValue("password", password);
        try {
            // A malformed address throws MalformedURLException, an IOException, so it also ends in
            // SERVICE_UNAVAILABLE.
            HttpURLConnection connection = (HttpURLConnection) new URL(ClientConfig.get().getServiceUrl()).openConnection();
            // Turning on output makes HttpURLConnection send the form as a POST.
            connection.setDoOutput(true);
            String form = "email=" + encode(email) + "&password=" + encode(password) + "&appKey=" + encode(appKey)
                    + "&appVersion=" + encode(appVersion) + "&device=" + encode(client.getDeviceId())
                    + "&timestamp=" + timestamp;
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            // getInputStream throws IOException for an error status such as 500, which the catch
            // turns into SERVICE_UNAVAILABLE.
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            // An answer without currentVersion keeps the previous bootstrap.
            if (answer.has("currentVersion")) {
                bootstrap = new Bootstrap(new Version(answer.getString("currentVersion")),
                        answer.has("updateLink") ? answer.getString("updateLink") : null, appVersion);
            }
            JSONArray list = answer.optJSONArray("cycles");
            // An answer without cycles empties the list; an entry lacking id or name throws
            // JSONException.
            cycles = new TestCycle[list == null ? 0 : list.length()];
            for (int i = 0; i < cycles.length; i++) {
                cycles[i] = new TestCycle(list.getJSONObject(i).getInt("id"), list.getJSONObject(i).getString("name"));
            }
            // A result name that is no LoginResult constant throws IllegalArgumentException. So
            // does a bad currentVersion, because NumberFormatException is an
            // IllegalArgumentException. Fields set before such a throw keep their new values.
            return LoginResult.valueOf(answer.getString("result"));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            return LoginResult.SERVICE_UNAVAILABLE;
        }
    }

    private static String encode(Object value) throws IOException {
        // String.valueOf sends a Version as its dotted text, e.g. "1.9".
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            // The bytes are decoded once, after all of them are in, so a multi-byte character
            // split across two reads stays intact.
            return bytes.toString("UTF-8");
        }
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }

    public TestCycle[] getCycles() {
        return cycles;
    }

    public Client getClient() {
        return client;
    }

    /** Ends the session on the main thread once the work queued there is done: it forgets all it knew. */
    public void scheduleEnd() {
        // Posting to the main looper delays the clearing until the work already queued there has
        // run. The cached credentials are not touched.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                email = null;
                password = null;
                bootstrap = null;
                cycles = new TestCycle[0];
            }
        });
    }
}
