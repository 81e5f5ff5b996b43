/*
 * Tests AccountManager's login, connection, session storage and listener rules against a
 * StubApiServer on a free local port, whose URL replaces ServerUrls.baseUrl. Every callback, from
 * a Recorder or from the shared ResultCallback, appends one string to events, and the tests
 * compare that list. awaitEvents waits for a count and then insists on exactly that count, so a
 * late extra callback fails the test. Before each test, setUp resets the static client config, the
 * device identifier and AccountManager's static session and listener lists, and tearDown stops the
 * server.
 */
package com.galvera.Galvera.account;

import static com.galvera.Galvera.SdkSupport.await;
import static com.galvera.Galvera.SdkSupport.openLauncher;
import static com.galvera.Galvera.SdkSupport.webPart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.galvera.Galvera.communication.ActivityResultListener;
import com.galvera.Galvera.communication.AppContext;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.config.ServerUrls;
import com.galvera.Galvera.view.AuthLauncher;
import com.galvera.server.StubApiServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private StubApiServer server;
    private Application app;
    /**
     * Written from background callbacks and polled by the test thread through await. Each entry is
     * the callback kind followed by its detail, such as "login device-1".
     */
    private final List<String> events = new ArrayList<>();

    /** Records every callback; its listeners return `done`. */
    private class Recorder implements LoginListener, LogoutListener {
        /**
         * Returned from every callback. A listener that returns true is dropped after that call
         * and one that returns false stays, as loginListenersStayUntilTheyReturnTrue shows.
         */
        boolean done = true;

        public boolean onLogin(Session s) {
            // A null session, as ensureLoggedIn(false) gives for an unknown device, is recorded as
            // "login null".
            events.add("login " + (s == null ? null : s.toJson().optJSONObject("profile").optString("identifier")));
            return done;
        }

        public boolean onError(Exception e) {
            events.add("error " + e.getMessage());
            return done;
        }

        public boolean onLogout(Session s) {
            events.add("logout " + s.getAccessToken());
            return done;
        }

    }

    private final ResultCallback callback = new ResultCallback() {
        public void onSuccess() {
            events.add("success");
        }

        public void onError(Exception e) {
            events.add("error " + e.getMessage());
        }
    };

    /**
     * Port 0 lets the system pick a free port, which url() reads back. The old server is stopped
     * first so only the new one answers. A null scope makes token answers lack the scope field.
     */
    private void start(String scope) throws Exception {
        if (server != null) server.stop();
        server = new StubApiServer(0, "game", "secret", scope);
        ServerUrls.baseUrl = server.url();
    }

    @Before
    public void setUp() throws Exception {
        start("read,write");
        app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ClientConfig.clientId = "game";
        ClientConfig.clientSecret = "secret";
        ClientConfig.redirectUri = "x-galvera://auth";
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AccountManager.currentSession = null;
        // The listener lists are static, so they are swapped for empty ones through reflection.
        // Without this, a listener that returned false in an earlier test would still record into
        // this test's events.
        ReflectionHelpers.setStaticField(AccountManager.class, "loginListeners", new ArrayList<LoginListener>());
        ReflectionHelpers.setStaticField(AccountManager.class, "logoutListeners", new ArrayList<LogoutListener>());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String stored() {
        return app.getSharedPreferences("EpAccountPrefsFile", 0).getString("data", null);
    }

    /**
     * The exact count after the wait catches extra callbacks, and the list itself is printed as
     * the failure message.
     */
    private void awaitEvents(int n) throws Exception {
        await(() -> events.size() >= n);
        assertEquals(events.toString(), n, events.size());
    }

    private void logIn() throws Exception {
        AccountManager.ensureLoggedIn(true, new Recorder());
        awaitEvents(1);
        events.clear();
    }

    @Test
    public void ensureLoggedInSignsUpThenGrantsAndSavesTheSession() throws Exception {
        // A fresh device has no account, so a sign-up POST is logged before the profile read with
        // the new token.
        AccountManager.ensureLoggedIn(true, new Recorder());
        awaitEvents(1);
        assertEquals("login device-1", events.get(0));
        String token = AccountManager.getSession().getAccessToken();
        assertTrue(stored().contains(token));
        assertTrue(server.requests.contains("POST /api/users"));
        assertTrue(server.requests.contains("GET /api/me?access_token=" + token));

        // With a session already present, the listener is called before ensureLoggedIn returns,
        // which is why the second entry is read without waiting.
        AccountManager.ensureLoggedIn(true, new Recorder());
        assertEquals("login device-1", events.get(1));
    }

    @Test
    public void verifiedOrUnknownAccountsAreNotLoggedInByDevice() throws Exception {
        AccountManager.ensureLoggedIn(false, new Recorder());
        awaitEvents(1);
        assertEquals("login null", events.get(0));
        assertFalse(server.requests.contains("POST /api/users"));

        // The device identifier is made equal to the login then used on the web page, and the web
        // sign-in marks that account verified. After logout, device login therefore reports a null
        // session instead of signing in.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "jane");
        AccountManager.startLogin(new Recorder());
        webPart("&login=jane");
        awaitEvents(2);
        AccountManager.logout();
        AccountManager.ensureLoggedIn(true, new Recorder());
        awaitEvents(3);
        assertEquals("login null", events.get(2));
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void startLoginSignsInThroughTheWebPage() throws Exception {
        AccountManager.startLogin(new Recorder());
        webPart("&login=jane");
        awaitEvents(1);
        assertEquals("login jane", events.get(0));
        assertTrue(stored().contains(AccountManager.getSession().getAccessToken()));
    }

    @Test
    public void authCanceledOrFailedReachesListenersAsErrors() throws Exception {
        AccountManager.startLogin(new Recorder());
        openLauncher().onBackPressed();
        // A wrong secret passes the sign-in page but fails the token exchange. The wrong client id
        // that follows fails at the page itself, yet both give listeners the same message.
        ClientConfig.clientSecret = "wrong";
        AccountManager.startLogin(new Recorder());
        webPart("&login=jane");
        awaitEvents(2);
        ClientConfig.clientId = "other";
        AccountManager.startLogin(new Recorder());
        webPart("&login=jane");
        awaitEvents(3);
        assertEquals("error Auth canceled", events.get(0));
        assertEquals("error Auth failed, invalid clientId/secret/redirectUri?", events.get(1));
        assertEquals(events.get(1), events.get(2));
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void tokenAnswerWithoutScopeOrARefusedMeFailsTheLogin() throws Exception {
        // A token answer without scope fails with the JSON lookup's own message.
        start(null);
        AccountManager.ensureLoggedIn(true, new Recorder());
        awaitEvents(1);
        assertEquals("error No value for scope", events.get(0));

        start("read");
        AccountManager.startLogin(new Recorder());
        // Takes the launcher's pending result listener from its static field and feeds it a result
        // whose data holds a token the server never issued, skipping the web page. The profile
        // request with that token is refused, so the listener gets the HTTP 401 error.
        ActivityResultListener result = ReflectionHelpers.getStaticField(AuthLauncher.class, "pending");
        Bundle extras = new Bundle();
        extras.putString("data", "{\"access_token\":\"never-issued\",\"scope\":\"read\"}");
        result.onActivityResult(2, new Intent().putExtras(extras), extras);
        awaitEvents(2);
        assertTrue(events.get(1), events.get(1).startsWith("error HTTP 401"));
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void connectServiceFindsOrAddsTheConnection() throws Exception {
        logIn();
        AccountManager.connectService("facebook", callback);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        webPart("");
        awaitEvents(1);
        assertEquals("success", events.get(0));
        // The same service in other letter case counts as already connected: success arrives and
        // no activity is started.
        AccountManager.connectService("FaceBook", callback);
        awaitEvents(2);
        assertNull(shadowOf(app).peekNextStartedActivity());

        AccountManager.connectService("twitter", callback);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        openLauncher().onBackPressed();
        awaitEvents(3);
        assertEquals("error Auth canceled", events.get(2));
    }

    @Test
    public void connectServiceWhenLoggedOutWaitsForTheLogin() throws Exception {
        AccountManager.connectService("facebook", callback);
        // Without a session, connectService waits for a login, so after real time and an idle main
        // looper nothing has been reported.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
        // The web login lets the pending connect go on to its own page, finished by the second
        // webPart. Only the callback's success is recorded, since no Recorder was passed.
        webPart("&login=jane");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        webPart("");
        awaitEvents(1);
        assertEquals("success", events.get(0));
    }

    @Test
    public void sessionIsSavedLoadedAndClearedByLogout() throws Exception {
        logIn();
        Session session = AccountManager.getSession();
        AccountManager.currentSession = null;
        AccountManager.loadSession();
        assertEquals(session.toJson().toString(), AccountManager.getSession().toJson().toString());

        Recorder once = new Recorder();
        Recorder always = new Recorder();
        // once returns true and is dropped after the first logout, while always stays, so the
        // second logout adds only one entry.
        always.done = false;
        AccountManager.addLogoutListener(once);
        AccountManager.addLogoutListener(always);
        CookieManager.getInstance().setCookie("http://127.0.0.1", "sid=1");
        AccountManager.logout();
        assertEquals("", stored());
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1"));
        assertEquals(2, events.size());
        assertEquals("logout " + session.getAccessToken(), events.get(0));
        AccountManager.updateSession(session);
        AccountManager.logout();
        assertEquals(3, events.size());
        // Logout stores an empty string rather than removing the key, and loading that leaves the
        // manager logged out.
        AccountManager.loadSession();
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void storedSessionThatDoesNotParseLeavesLoggedOut() {
        SharedPreferences prefs = app.getSharedPreferences("EpAccountPrefsFile", 0);
        // A stored value that is not JSON is neither loaded nor erased.
        prefs.edit().putString("data", "{not json").commit();
        AccountManager.loadSession();
        assertFalse(AccountManager.isLoggedIn());
        assertEquals("{not json", stored());
    }

    @Test
    public void loginListenersStayUntilTheyReturnTrue() throws Exception {
        // keeps returns false and so sees both updates, while the second Recorder returns true and
        // is removed after the first. This gives the three entries in that order.
        Recorder keeps = new Recorder();
        keeps.done = false;
        AccountManager.addLoginListener(keeps);
        AccountManager.addLoginListener(new Recorder());
        AccountManager.updateSession(new Session(new JSONObject(
                "{\"profile\":{\"identifier\":\"jane\"},\"access_token\":\"t\",\"scopes\":[]}")));
        AccountManager.updateSession(null);
        assertEquals("[login jane, login jane, login null]", events.toString());
    }

    @Test
    public void verificationRequestsReachTheServer() throws Exception {
        logIn();
        // Both calls send their requests in the background. The test counts on the login and these
        // two calls together reaching at least seven logged requests, each of the two carrying the
        // device identifier and the current token.
        AccountManager.requestVerification();
        AccountManager.resetVerification();
        String token = AccountManager.getSession().getAccessToken();
        await(() -> server.requests.size() >= 7);
        assertTrue(server.requests.contains("GET /api/verified?identifier=device-1&access_token=" + token));
        assertTrue(server.requests.contains("GET /api/connect/verify/reset?identifier=device-1&access_token=" + token));
    }
}
