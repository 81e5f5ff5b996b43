/*
 * Two Robolectric tests that drive the SDK as a host app would, configured by system properties
 * with defaults. account() logs in, connects a service and logs out, waiting each time on the done
 * flag that the callbacks set. video() builds a player view in an activity, plays a registered
 * fake video, feeds buffering reports, drags the slider and prints the timeline after each step.
 */
package com.galvera.Galvera;

import static com.galvera.Galvera.SdkSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.account.LoginListener;
import com.galvera.Galvera.account.ResultCallback;
import com.galvera.Galvera.account.Session;
import com.galvera.Galvera.communication.AppContext;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.config.ServerUrls;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The start: plays a game's part, calling the SDK with the -D values given to Maven. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Set by the SDK callbacks and polled through await(), then reset to false before each new
     * wait.
     */
    private boolean done;

    @Test
    public void account() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.setContext(app);
        ClientConfig.clientId = System.getProperty("clientId", "game");
        ClientConfig.clientSecret = System.getProperty("clientSecret", "secret");
        ClientConfig.redirectUri = "x-galvera://auth";
        ServerUrls.baseUrl = System.getProperty("server", ServerUrls.baseUrl);
        // The Android ID is set from the device property, default device-1, before the SDK is
        // called.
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
        // Without a login, the service and logout steps are skipped.
        if (!AccountManager.isLoggedIn()) {
            return;
        }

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
        // Stops waiting either when the callback finishes or when the SDK starts an activity. The
        // activity case is handled next by printing its extras and calling SdkSupport.webPart.
        await(() -> done || shadowOf(app).peekNextStartedActivity() != null);
        if (!done) {
            System.out.println("the connect page opens: " + shadowOf(app).peekNextStartedActivity().getExtras());
            SdkSupport.webPart("");
            await(() -> done);
        }

        AccountManager.logout();
        // Prints what remains after logout: the session, and the "data" string in the
        // EpAccountPrefsFile preferences, which is null if absent.
        System.out.println("after logout: session " + AccountManager.getSession() + ", stored \""
                + app.getSharedPreferences("EpAccountPrefsFile", 0).getString("data", null) + "\"");
    }

    @Test
    public void video() throws Exception {
        String path = System.getProperty("video", "/sdcard/intro.mp4");
        int duration = Integer.parseInt(System.getProperty("duration", "200000"));
        // The host's part: the device's media player knows the video and its length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
        Activity activity = Robolectric.setupActivity(Activity.class);
        GalveraGenericVideoPlayerView player = new GalveraGenericVideoPlayerView(activity);
        activity.setContentView(player);
        player.setVideoPath(path);
        player.start();
        GalveraRangeSlider slider = player.findViewById(R.id.videoRangeSlider);
        for (int quarter = 1; quarter <= 3; quarter++) {
            // Buffering reports of 35, 60 and 85 percent, each followed by a quarter of the
            // duration of playback. With the default 200000 ms, the first print should read
            // elapsed 0:50, left 2:30, slider 0.25 and stream 0.35.
            player.onBufferingUpdate(null, 25 * quarter + 10); // as the media player reports it
            show(player, slider, duration / 4, "playing");
        }
        float x = slider.getWidth() / 4f;
        // Down pauses the playing video, and the move to a quarter of the width seeks to that
        // fraction of the duration. Up restarts playback because the video was playing at touch
        // down.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 1, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        show(player, slider, 100, "dragged to a quarter, playing " + player.isPlaying());
    }

    /** Plays on for ms, the last 100 ms after the labels' 500 ms refresh interval, and prints the timeline. */
    private static void show(GalveraGenericVideoPlayerView player, GalveraRangeSlider slider, int ms, String what) throws Exception {
        // The label throttle uses the wall clock while the looper runs on its own clock. The 510
        // ms sleep therefore makes the next progress tick, in the final 100 ms, due for a label
        // refresh, which is posted and run in that same idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 100));
        Thread.sleep(510);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println(what + ": elapsed " + ((TextView) player.findViewById(R.id.videoTimeElapsedTextView)).getText()
                + ", left " + ((TextView) player.findViewById(R.id.videoTimeLeftTextView)).getText()
                + ", slider " + slider.getValue() + ", stream " + ReflectionHelpers.getField(slider, "streamProgress"));
    }
}
