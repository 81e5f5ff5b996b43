package com.galvera.Galvera;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galvera.Galvera.view.AuthLauncher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the host does for the SDK under Robolectric: runs the main thread, and the WebView's part. */
public final class SdkSupport {
    /** Runs the main looper until the condition holds, for 10 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the AuthLauncher that the SDK started. */
    public static AuthLauncher openLauncher() {
        return Robolectric.buildActivity(AuthLauncher.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the AuthLauncher that the SDK started and does the WebView's part: loads its page
     * (with the query that a person's form input adds) and hands the page's redirect back to it.
     */
    public static AuthLauncher webPart(String formInput) throws Exception {
        AuthLauncher launcher = openLauncher();
        WebView web = (WebView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + formInput).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
        return launcher;
    }
}
