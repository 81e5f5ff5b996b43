/*
 * Runs HTTP requests off the main thread and hands the results back on it. request resolves the
 * URL and appends the session token, then starts a new thread that calls send. send writes the
 * body, reads the whole answer while posting running byte counts to onProgress, and throws for any
 * non-2xx status. The handler's parse turns the text into the value for onSuccess, and any
 * exception from send or parse goes to onFailure.
 */
package com.galvera.Galvera.communication.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.config.ServerUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Sends each request on a background thread and answers on the main thread. A path that starts
 * with "/" goes to the API base; while a session exists, its token goes along as access_token.
 */
public final class ApiClient {
    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }

    public static void request(RequestMethod method, String url, JSONObject body, ResponseHandler handler) {
        // A null JSON body means no request body is sent. Otherwise the JSON text is sent with the
        // application/json content type.
        request(method, url, body == null ? null : new StringEntity(body.toString(), ContentType.APPLICATION_JSON), handler);
    }

    public static void request(final RequestMethod method, String url, final HttpEntity body, final ResponseHandler handler) {
        if (url.startsWith("/")) {
            url = buildUrl(ServerUrls.getUrl("kGalveraAppAPIURLKey"), url);
        }
        if (AccountManager.isLoggedIn()) {
            url = buildUrl(url, "access_token", AccountManager.getSession().getAccessToken());
        }
        final String target = url;
        // Created here so that the worker thread can post callbacks to the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // parse runs on the worker thread, so a JSONException from it reaches
                    // onFailure just as a network error does.
                    final Object response = handler.parse(send(method, target, body, handler, main));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private static String send(RequestMethod method, String url, HttpEntity body, final ResponseHandler handler, Handler main)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            if (body != null) {
                connection.setDoOutput(true);
                if (body.getContentType() != null) {
                    connection.setRequestProperty("Content-Type", body.getContentType().getValue());
                }
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeTo(out);
                }
            }
            int code = connection.getResponseCode();
            // For status 400 and above, the body is read from the error stream so the server's
            // message can go into the exception.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // A null stream leaves the body empty. Each chunk posts the running total, not the
            // chunk size, so onProgress sees cumulative bytes.
            while (in != null && (n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
                final long read = bytes.size();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(read);
                    }
                });
            }
            String text = bytes.toString("UTF-8");
            // Any status outside 200..299, including 3xx, fails with the status, URL and body in
            // the message.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url + ": " + text);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /** Joins with one "/". */
    public static String buildUrl(String base, String path) {
        return base.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }

    /** Adds an encoded query parameter. */
    public static String buildUrl(String url, String key, String value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + Uri.encode(value);
    }
}
