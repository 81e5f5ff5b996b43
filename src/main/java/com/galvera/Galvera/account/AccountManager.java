/*
 * Keeps the app's one signed-in session in a static field, stores it as JSON in private shared
 * preferences and reports login and logout results to registered listeners. A session comes from
 * one of two flows. One launches an auth screen and trades the returned access token for a /me
 * profile. The other asks the server about this device's identifier, then creates a user or
 * exchanges a server token before fetching the profile. Both flows end in updateSession, which
 * notifies queued login listeners and persists the session, while failures reach the same
 * listeners through onError. A login listener stays queued until one of its callbacks returns
 * true. connectService builds on login to check /me/connections and, when the service is absent,
 * launches the auth screen to add it.
 */
package com.galvera.Galvera.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.AppContext;
import com.galvera.Galvera.communication.api.ApiClient;
import com.galvera.Galvera.communication.api.EmptyResponseHandler;
import com.galvera.Galvera.communication.api.JsonArrayResponseHandler;
import com.galvera.Galvera.communication.api.JsonObjectResponseHandler;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.config.ServerUrls;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.model.UserProfile;
import com.galvera.Galvera.view.AuthLauncher;
import com.galvera.Galvera.view.AuthLauncher.AuthAction;

import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {
    /**
     * A null value means logged out. isLoggedIn, saveSession and both login shortcuts key off this
     * field, and it is package-visible, so classes in this package can read or set it directly.
     */
    static Session currentSession = null;
    /**
     * Listeners waiting for the next login result. notifyListeners calls each one and drops those
     * that return true, so a listener returning false hears later results too.
     */
    private static ArrayList<LoginListener> loginListeners = new ArrayList<LoginListener>();
    private static ArrayList<LogoutListener> logoutListeners = new ArrayList<LogoutListener>();

    /**
     * Restores the session written by saveSession. If it parses, every queued login listener gets
     * onLogin with it, as after a fresh login.
     */
    public static void loadSession() {
        SharedPreferences prefs = AppContext
                .getContext()
                .getSharedPreferences("EpAccountPrefsFile",
                        Context.MODE_PRIVATE);
        String accountData = prefs
                .getString("data", "");
        // saveSession writes an empty string when logged out, so this is the normal logged-out
        // case and not an error.
        if (accountData == null || accountData.length() == 0) {
            return;
        }

        JSONObject root;
        try {
            root = new JSONObject(accountData);
            currentSession = new Session(root);
            // Passing null selects the success branch of notifyListeners, so listeners queued
            // before loading receive the restored session.
            notifyListeners(null);
        } catch (JSONException e) {
            // Stored data that does not parse leaves the user logged out instead of throwing. The
            // bad string stays in preferences until the next saveSession.
            currentSession = null;
        }
    }

    /**
     * The field is set before notifying, so listeners receive the new session, and it is persisted
     * last. Passing null calls each listener's onLogin with null and stores an empty string.
     */
    public static void updateSession(Session session) {
        currentSession = session;
        notifyListeners(null);
        saveSession();
    }

    /**
     * No duplicate check: a listener added twice is called twice per notification until it returns
     * true.
     */
    public static void addLoginListener(LoginListener loginListener) {
        loginListeners.add(loginListener);
    }

    public static void addLogoutListener(LogoutListener logoutListener) {
        logoutListeners.add(logoutListener);
    }

    /**
     * Reports through the callback whether the signed-in account has the named service connected,
     * adding it when it does not. Without a session it first runs startLogin with a listener that
     * reruns this method once logged in. Because a session then exists, the rerun goes straight to
     * the connections request.
     */
    public static void connectService(final String service,
            final ResultCallback callback) {

        if (!isLoggedIn()) {
            startLogin(new LoginListener() {

                @Override
                public boolean onLogin(Session session) {
                    connectService(service, callback);
                    // Returning true removes this one-shot listener from the queue after it fires.
                    return true;
                }

                @Override
                public boolean onError(Exception e) {
                    callback.onError(e);
                    return true;
                }
            });
            return;
        }

        ApiClient.request(ApiClient.RequestMethod.GET, "/me/connections",
                (HttpEntity) null, new JsonArrayResponseHandler() {

                    @Override
                    public void onSuccess(Object response) {
                        JSONArray array = (JSONArray) response;
                        boolean found = false;
                        // Entries that are not objects or lack "service" are skipped, and the loop
                        // stops at the first match. Example: [{"service":"Twitter"}] with service
                        // "twitter" sets found, since the compare ignores case.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject j = array.optJSONObject(i);
                            if (j != null && j.has("service")) {
                                try {
                                    if (j.getString("service").equalsIgnoreCase(
                                            service)) {
                                        found = true;
                                        break;
                                    }
                                } catch (JSONException e1) {
                                    // An entry whose service value cannot be read is logged and
                                    // treated as no match.
                                    e1.printStackTrace();
                                }
                            }

                        }
                        if (found) {
                            callback.onSuccess();
                        } else {
                            // it was not found in array, add it
                            Intent i = AuthLauncher
                                    .createIntent(AuthAction.ADD_CONNECTION);
                            // The service name and the connection redirect URI travel to the auth
                            // screen as intent extras.
                            i.putExtra("service", service);
                            i.putExtra("redirect_uri",
                                    "x-galvera://connection");
                            AuthLauncher.startForResult(i,
                                    new ActivityResultListener() {
                                        @Override
                                        public void onActivityResult(
                                                int resultCode, Intent data,
                                                Bundle extras) {
                                            // result codes: 0 canceled, 1 failed, 2 success
                                            switch (resultCode) {
                                            case 0:
                                                callback.onError(new Exception(
                                                        "Auth canceled"));
                                                break;
                                            case 1:
                                                callback.onError(new Exception(
                                                        "Auth failed, invalid clientId/secret/redirectUri?"));
                                                break;
                                            case 2:
                                                callback.onSuccess();
                                                break;
                                            // Any other result code calls neither callback method,
                                            // so the caller gets no reply.
                                            default:
                                                break;
                                            }
                                        }
                                    });
                        }

                    }

                    @Override
                    public void onProgress(long bytes) {

                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed connections request goes to the callback directly, not through
                        // the login listeners.
                        callback.onError(e);
                    }

                });

    }

    /**
     * Signs in by device identifier and answers through notifyListeners. A URL is built from the
     * app API base, the path "verified" and the identifier, and the reply's "verified" and "found"
     * flags choose one of three branches. If neither flag is set and signup is true, a user is
     * created and the check runs again. If the device is found but not verified, a server token is
     * exchanged for an access token and the profile is fetched. In every other case listeners get
     * onLogin with whatever currentSession holds, which may be null.
     */
    private static void checkAccount(final String deviceId, final boolean signup) {
        String url = ApiClient.buildUrl(ServerUrls
                .getUrl("kGalveraAppAPIURLKey"), "verified");
        url = ApiClient.buildUrl(url, "identifier", deviceId);

        ApiClient.request(ApiClient.RequestMethod.GET, url, (HttpEntity) null,
                new JsonObjectResponseHandler() {

                    @Override
                    public void onSuccess(Object response) {
                        JSONObject root = (JSONObject) response;
                        try {
                            // A missing key counts as false, so an empty object {} gives
                            // verified=false and found=false.
                            boolean verified = root.has("verified")
                                    && root.getBoolean("verified");
                            boolean found = root.has("found")
                                    && root.getBoolean("found");

                            // not found anywhere? signup
                            if (!verified && !found && signup) {
                                // create new
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("identifier", deviceId);
                                } catch (JSONException e) {
                                }

                                // Creates the user with the device identifier as its only field.
                                ApiClient.request(
                                        ApiClient.RequestMethod.POST,
                                        "/users", json,
                                        new JsonObjectResponseHandler() {

                                            @Override
                                            public void onSuccess(
                                                    Object userResult) {
                                                // The re-check passes signup=false. If the server
                                                // still reports the device as not found, the else
                                                // branch ends the flow instead of posting again, so
                                                // one call creates at most one user.
                                                checkAccount(deviceId, false);
                                            }

                                            @Override
                                            public void onProgress(long bytes) {

                                            }

                                            @Override
                                            public void onFailure(Exception e) {
                                                notifyListeners(e);
                                            }

                                        });
                                return;
                            } else if (found && !verified) {
                                // in database, but not verified
                                // strong auth

                                String token = root.getString("token");

                                JSONObject json = new JSONObject();
                                try {
                                    // Body for a password grant: the device identifier is the
                                    // username, the server-issued token is the password, and the
                                    // client credentials come from ClientConfig.
                                    json.put("grant_type", "password");
                                    json.put("username", deviceId);
                                    json.put("password", token);
                                    json.put("client_id", ClientConfig
                                            .clientId);
                                    json.put("client_secret",
                                            ClientConfig.clientSecret);
                                } catch (JSONException e) {
                                }
                                ApiClient
                                        .request(
                                                ApiClient.RequestMethod.POST,
                                                ServerUrls
                                                        .getUrl("kGalveraAccessTokenURLKey"),
                                                json,
                                                new JsonObjectResponseHandler() {

                                                    @Override
                                                    public void onSuccess(
                                                            Object tokenResult) {
                                                        JSONObject response = (JSONObject) tokenResult;
                                                        try {
                                                            // Missing "access_token" or "scope" in the token
                                                            // reply throws into the catch below, which reports
                                                            // the error.
                                                            String access_token = response
                                                                    .getString("access_token");
                                                            String scope = response
                                                                    .getString("scope");

                                                            String scopes[] = scope
                                                                    .split(",");

                                                            ArrayList<String> scopesList = new ArrayList<String>();
                                                            for (String s : scopes) {
                                                                scopesList
                                                                        .add(s);
                                                            }
                                                            // The new token is passed as the access_token
                                                            // parameter to fetch the profile that the session is
                                                            // built from.
                                                            ApiClient
                                                                    .request(
                                                                            ApiClient.RequestMethod.GET,
                                                                            ApiClient
                                                                                    .buildUrl(
                                                                                            "/me",
                                                                                            "access_token",
                                                                                            access_token),
                                                                            (HttpEntity) null,
                                                                            new JsonObjectResponseHandler() {
                                                                                @Override
                                                                                public void onProgress(
                                                                                        long bytes) {

                                                                                }

                                                                                @Override
                                                                                public void onFailure(
                                                                                        Exception e) {
                                                                                    notifyListeners(e);
                                                                                }

                                                                                @Override
                                                                                public void onSuccess(
                                                                                        Object profileResult) {
                                                                                    JSONObject profileResponse = (JSONObject) profileResult;

                                                                                    Session session = new Session(
                                                                                            new UserProfile(
                                                                                                    profileResponse),
                                                                                            access_token,
                                                                                            new ArrayList<String>());
                                                                                    currentSession = session;
                                                                                    // updateSession sets the field again, then notifies
                                                                                    // queued listeners and saves to preferences.
                                                                                    updateSession(currentSession);
                                                                                }
                                                                            });
                                                        } catch (Exception e) {
                                                            notifyListeners(e);
                                                        }
                                                    }

                                                    @Override
                                                    public void onProgress(
                                                            long bytes) {

                                                    }

                                                    @Override
                                                    public void onFailure(
                                                            Exception e) {
                                                        notifyListeners(e);
                                                    }

                                                });
                            } else {
                                // Reached when the device is verified, or when it is unknown and
                                // signup is false. No request is made and listeners get the
                                // current session, possibly null.
                                notifyListeners(null);
                            }
                        } catch (Exception e) {
                            notifyListeners(e);
                        }
                    }

                    @Override
                    public void onProgress(long bytes) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                        notifyListeners(e);
                    }

                });
    }

    /**
     * With a session present, the listener is called at once and is not queued, and its return
     * value is ignored. Otherwise it joins the queue, and the device-identifier check's result
     * reaches every queued listener, not only this one.
     */
    public static void ensureLoggedIn(boolean signup, LoginListener listener) {
        if (currentSession != null) {
            listener.onLogin(currentSession);
        } else {
            addLoginListener(listener);
            String deviceId = DeviceInfo.getDeviceId();
            checkAccount(deviceId, signup);
        }
    }

    public static Session getSession() {
        return currentSession;
    }

    public static void removeLoginListener(LoginListener listener) {
        loginListeners.remove(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /**
     * A non-null e selects onError for every listener, and null selects onLogin with the current
     * session. Example: with listeners A returning true and B returning false, only B remains
     * afterwards. The list is locked for the whole pass.
     */
    private static void notifyListeners(Exception e) {
        synchronized (loginListeners) {
            ListIterator<LoginListener> it = loginListeners.listIterator();
            while (it.hasNext()) {
                LoginListener listener = it.next();
                boolean result;

                if (e != null) {
                    result = listener.onError(e);
                } else {
                    result = listener.onLogin(currentSession);
                }

                if (result)
                    it.remove();
            }
        }
    }

    /**
     * Interactive login. With a session present it behaves like ensureLoggedIn. Otherwise it
     * queues the listener and opens the auth screen with the client id, secret and redirect URI.
     * On result code 2 it reads a JSON payload holding access_token and scope, fetches /me with
     * that token, and stores the resulting session through updateSession.
     */
    public static void startLogin(final LoginListener listener) {
        if (currentSession != null) {
            listener.onLogin(currentSession);
        } else {
            addLoginListener(listener);
            Intent i = AuthLauncher.createIntent(AuthAction.AUTH);
            String clientSecret = ClientConfig.clientSecret;
            String clientId = ClientConfig.clientId;
            String redirectUri = ClientConfig.redirectUri;
            i.putExtra("client_secret", clientSecret);
            i.putExtra("client_id", clientId);
            i.putExtra("redirect_uri", redirectUri);
            AuthLauncher.startForResult(i, new ActivityResultListener() {
                @Override
                public void onActivityResult(int resultCode, Intent intent,
                        Bundle extras) {
                    // Collects the canceled or failed outcome so it is reported once after the
                    // switch. The success case reports its own errors inside the case and leaves
                    // this null.
                    Exception e = null;
                    // result codes: 0 canceled, 1 failed, 2 success
                    switch (resultCode) {
                    case 0:
                        e = new Exception("Auth canceled");
                        break;
                    case 1:
                        e = new Exception(
                                "Auth failed, invalid clientId/secret/redirectUri?");
                        break;
                    case 2:
                        // The token payload arrives as a JSON string under "data". If the payload
                        // is missing or malformed, the catch below reports it to the listeners.
                        String data = extras.getString("data");
                        try {
                            JSONObject root = new JSONObject(data);
                            String accessToken = root.getString("access_token");
                            String scope = root.getString("scope");
                            String scopes[] = scope.split(",");
                            ArrayList<String> scopesList = new ArrayList<String>();
                            for (String s : scopes) {
                                scopesList.add(s);
                            }
                            ApiClient
                                    .request(
                                            ApiClient.RequestMethod.GET,
                                            ApiClient.buildUrl("/me",
                                                    "access_token", accessToken),
                                            (HttpEntity) null,
                                            new JsonObjectResponseHandler() {
                                                @Override
                                                public void onProgress(long bytes) {
                                                }

                                                @Override
                                                public void onSuccess(
                                                        Object response) {
                                                    JSONObject profile = (JSONObject) response;
                                                    Session session = new Session(
                                                            new UserProfile(profile),
                                                            accessToken,
                                                            new ArrayList<String>());
                                                    currentSession = session;
                                                    updateSession(currentSession);
                                                }

                                                @Override
                                                public void onFailure(
                                                        Exception e) {
                                                    notifyListeners(e);
                                                }

                                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            notifyListeners(ex);
                        }
                        break;
                    }
                    // Result codes other than 0, 1 and 2 leave e null, so no one is notified and
                    // the listener stays queued.
                    if (e != null) {
                        notifyListeners(e);
                    }
                }
            });
        }
    }

    /**
     * The session is read before clearing so logout listeners receive the one that just ended.
     * Login listeners are left as they are.
     */
    public static void logout() {
        Session session = getSession();
        currentSession = null;
        // Persists the empty string, so the next loadSession finds no session.
        saveSession();
        // Clears every cookie in the WebView cookie store, so no cookie from earlier web sign-ins
        // carries over to the next login.
        CookieManager.getInstance().removeAllCookie();
        synchronized (logoutListeners) {
            ListIterator<LogoutListener> it = logoutListeners.listIterator();
            while (it.hasNext()) {
                // As with login listeners, one returning true is removed and one returning false
                // is called again on the next logout.
                if (it.next().onLogout(session))
                    it.remove();
            }
        }
    }

    /**
     * Sends a GET to the app API's connect/verify/reset path for this device's identifier. Every
     * outcome is ignored, and neither the session nor the listeners change.
     */
    public static void resetVerification() {
        String deviceId = DeviceInfo.getDeviceId();
        String url = ApiClient.buildUrl(ApiClient.buildUrl(
                ServerUrls.getUrl("kGalveraAppAPIURLKey"),
                "connect/verify/reset"), "identifier", deviceId);

        ApiClient.request(ApiClient.RequestMethod.GET, url, (HttpEntity) null,
                new EmptyResponseHandler() {

                    @Override
                    public void onProgress(long bytes) {

                    }

                    @Override
                    public void onSuccess(Object obj) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }

                });
    }

    /**
     * Requests the same verified URL that checkAccount uses but discards the reply, so neither the
     * session nor the listeners are affected.
     */
    public static void requestVerification() {
        String deviceId = DeviceInfo.getDeviceId();
        String url = ApiClient.buildUrl(ApiClient.buildUrl(
                ServerUrls.getUrl("kGalveraAppAPIURLKey"),
                "verified"), "identifier", deviceId);

        ApiClient.request(ApiClient.RequestMethod.GET, url, (HttpEntity) null,
                new JsonObjectResponseHandler() {

                    @Override
                    public void onProgress(long bytes) {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }

                });
    }

    /**
     * Writes the session's JSON under "data", or an empty string when logged out, in the same
     * preferences file and key that loadSession reads.
     */
    public static void saveSession() {
        String data;
        if (AccountManager.isLoggedIn()) {
            data = getSession().toJson().toString();
        } else {
            data = "";
        }
        SharedPreferences prefs = AppContext.getContext()
                .getSharedPreferences(
                        "EpAccountPrefsFile",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("data", data);
        // commit writes synchronously on the calling thread, so the data is on disk when this
        // returns.
        editor.commit();
    }

    public static boolean isLoggedIn() {
        return currentSession != null;
    }
}
