/*
 * Runs as a JUnit test but asserts nothing: it calls MainActivity's static entry points in turn
 * and prints what each produced. First comes the VideoPlayerActivity built from the queued intent,
 * with its link and the UnityPlayer log lines after back is pressed. Then come the print job names
 * ShadowPrintManager collected, and finally the contact intent. Video, link and image default to
 * empty strings, so without them the website link stays hidden.
 */
package com.norsavel.androidvideoplayerlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The start: plays Unity's part, calling the plug-in with the -D values given to Maven. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginExample {
    @Test
    public void run() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity shows " + main.getResources().getResourceEntryName(R.layout.activity_main));

        MainActivity.launchVideoPlayerActivity(main, System.getProperty("video", ""), System.getProperty("link", ""));
        Intent started = shadowOf(main).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
        VideoView video = player.findViewById(R.id.myVideo);
        System.out.println("VideoPlayerActivity plays " + shadowOf(video).getVideoPath());
        View website = player.findViewById(R.id.website);
        if (website.getVisibility() == View.VISIBLE) {
            website.performClick();
            System.out.println("website link shows, opens " + shadowOf(player).getNextStartedActivity().getData());
        } else {
            System.out.println("website link hidden");
        }
        player.findViewById(R.id.back).performClick();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("back pressed, Unity gets " + item.msg);
        }

        MainActivity.startPrintImage(main, System.getProperty("image", ""));
        System.out.println("print jobs: " + ShadowPrintManager.jobs);

        // The third and fifth contact arguments are fixed as empty strings rather than read from
        // properties.
        MainActivity.openContactsActivity(main, System.getProperty("phone", "555-0100"), System.getProperty("email", "jane@example.com"),
                "", System.getProperty("web", "linkedin.com/in/jane"), "", System.getProperty("first", "Jane"), System.getProperty("last", "Doe"));
        Intent contact = shadowOf(main).getNextStartedActivity();
        System.out.println("contact intent " + contact.getAction() + " " + contact.getExtras());
    }
}
