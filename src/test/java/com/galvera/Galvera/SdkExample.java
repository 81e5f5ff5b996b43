package com.galvera.Galvera;

import static com.galvera.Galvera.SdkSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.ResultCallback;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.AppContext;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.config.ServerUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: plays a game's part, calling the SDK with the -D values given to Maven. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private boolean done;

    @Test
    public void account() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ClientConfig.clientId = System.getProperty("clientId", "game");
        ClientConfig.clientSecret = System.getProperty("clientSecret", "secret");
        ClientConfig.redirectUri = "x-galvera://auth";
        ServerUrls.baseUrl = System.getProperty("server", ServerUrls.baseUrl);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("device", "device-1"));

        AccountManager.ensureLoggedIn(true, new LoginListener() {
            public boolean onLogin(Session session) {
                System.out.println("logged in: " + (session == null ? "no session (a verified account signs in on the web)" : session.toJson()));
                return done = true;
            }

            public boolean onError(Exception e) {
                System.out.println("login failed: " + e);
                return done = true;
            }
        });
        await(() -> done);

        done = false;
        final String service = System.getProperty("service", "facebook");
        AccountManager.connectService(service, new ResultCallback() {
            public void onSuccess() {
                System.out.println("connected to " + service);
                done = true;
            }

            public void onError(Exception e) {
                System.out.println("connection failed: " + e);
                done = true;
            }
        });
        await(() -> done || shadowOf(app).peekNextStartedActivity() != null);
        if (!done) {
            System.out.println("the connect page opens: " + shadowOf(app).peekNextStartedActivity().getExtras());
            SdkSupport.webPart("");
            await(() -> done);
        }

        AccountManager.logout();
        System.out.println("after logout: session " + AccountManager.getSession() + ", stored \""
                + app.getSharedPreferences("EpAccountPrefsFile", 0).getString("data", null) + "\"");
    }
}
