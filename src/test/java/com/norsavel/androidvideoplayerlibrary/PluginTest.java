/*
 * Checks MainActivity's static calls and the VideoPlayerActivity they start, under Robolectric
 * with native graphics, while ShadowPrintManager records print jobs. Video tests go through
 * player, which launches via MainActivity and builds the activity from the intent it queued, so
 * the intent extras are tested along with the activity. Exits are counted from UnityPlayer log
 * lines, prints from the static job list, and browser and contact intents from the shadows'
 * started-activity queues.
 */
package com.norsavel.androidvideoplayerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPrintManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginTest {
    private Activity main;

    @Before
    public void setUp() {
        // The job list is static and outlives a test, so it is emptied for the counts in the print
        // test.
        ShadowPrintManager.jobs.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the controller after the full setup lifecycle so a test can still drive pause,
     * resume and stop.
     */
    private ActivityController<VideoPlayerActivity> player(String video, String link) {
        MainActivity.launchVideoPlayerActivity(main, video, link);
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
    }

    /**
     * ShadowLog keeps every line logged during the test, so this count only grows.
     */
    private int unityResults() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.equals("VideoResultHandler.Result(true)")) n++;
        }
        return n;
    }

    @Test
    public void mainActivityShowsItsLayout() {
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }

    @Test
    public void videoPlaysFullScreenWithLinkAndReportsEachExit() {
        ActivityController<VideoPlayerActivity> c = player("/sdcard/clip.mp4", "example.com/page");
        VideoPlayerActivity a = c.get();
        VideoView video = a.findViewById(R.id.myVideo);
        assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoPath());
        View website = a.findViewById(R.id.website);
        assertEquals(View.VISIBLE, website.getVisibility());
        website.performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // A link without a scheme is opened with http added.
        assertEquals(Uri.parse("http://example.com/page"), browser.getData());

        // The position reached before pause comes back on resume despite the seek to 0 while
        // paused, and playback starts again.
        video.seekTo(4000);
        c.pause();
        video.seekTo(0);
        c.resume();
        assertEquals(4000, video.getCurrentPosition());
        assertTrue(video.isPlaying());

        // Each exit reports: the back button finishes the activity and reports once, and stopping
        // it reports again. A back press in a second player without a link makes a third report.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1, unityResults());
        c.stop();
        assertEquals(2, unityResults());
        player("/sdcard/clip.mp4", null).get().onBackPressed();
        assertEquals(3, unityResults());
    }

    @Test
    public void websiteLinkShowsOnlyWhenGivenAndKeepsItsScheme() {
        // Empty and null links both hide the button, while a link that has a scheme is opened
        // unchanged.
        assertEquals(View.GONE, player("v.mp4", "").get().findViewById(R.id.website).getVisibility());
        assertEquals(View.GONE, player("v.mp4", null).get().findViewById(R.id.website).getVisibility());
        VideoPlayerActivity a = player("v.mp4", "https://example.com").get();
        a.findViewById(R.id.website).performClick();
        assertEquals(Uri.parse("https://example.com"), shadowOf(a).getNextStartedActivity().getData());
    }

    @Test
    public void muteButtonTogglesVolumeAndIcon() {
        VideoPlayerActivity a = player("v.mp4", null).get();
        VideoView video = a.findViewById(R.id.myVideo);
        MediaPlayer mp = new MediaPlayer();
        // Firing the prepared listener with a fresh MediaPlayer hides the progress bar and makes
        // that player the one whose volume the button changes.
        shadowOf(video).getOnPreparedListener().onPrepared(mp);
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        MyMediaController mc = ReflectionHelpers.getField(video, "mMediaController");

        // The first click sets volume 0 and the off icon, and the second sets volume 1 and the up
        // icon. Icons are compared by the resource id each drawable was created from.
        mc.volumeButton.performClick();
        assertEquals(0f, shadowOf(mp).getLeftVolume(), 0f);
        assertEquals(R.drawable.ic_volume_off_white_24dp, shadowOf(mc.volumeButton.getDrawable()).getCreatedFromResId());
        mc.volumeButton.performClick();
        assertEquals(1f, shadowOf(mp).getRightVolume(), 0f);
        assertEquals(R.drawable.ic_volume_up_white_24dp, shadowOf(mc.volumeButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void printsADecodedImageAndNothingForABadPath() throws Exception {
        // A real 4 by 4 PNG is written so decoding succeeds and exactly one job, named with the
        // "Trigger" prefix, is queued. A path with no file behind it queues nothing.
        File image = File.createTempFile("print", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity.startPrintImage(main, image.getPath());
        assertEquals(1, ShadowPrintManager.jobs.size());
        assertTrue(ShadowPrintManager.jobs.get(0).startsWith("Trigger"));
        MainActivity.startPrintImage(main, image.getPath() + ".missing");
        assertEquals(1, ShadowPrintManager.jobs.size());
    }

    /**
     * The name is first and last joined by a space, and the fourth argument goes to DATA1. The
     * third and fifth arguments are not checked.
     */
    private void assertContactIntent(Intent i) {
        assertEquals(ContactsContract.Intents.Insert.ACTION, i.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, i.getType());
        assertEquals("555-0100", i.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@example.com", i.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Jane Doe", i.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("linkedin.com/jane", i.getStringExtra(ContactsContract.Data.DATA1));
    }

    @Test
    public void openContactsStartsTheInsertIntent() {
        MainActivity.openContactsActivity(main, "555-0100", "jane@example.com", "tw", "linkedin.com/jane", "web", "Jane", "Doe");
        assertContactIntent(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void permissionGrantRepeatsAddContactAndDenialShowsToast() {
        MainActivity.getPermissionToReadUserContacts(main);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The intent from this call is discarded, so the one found after the grant comes from the
        // permission result repeating the add with the same values, under request code 1.
        MainActivity.openContactsActivity(main, "555-0100", "jane@example.com", "tw", "linkedin.com/jane", "web", "Jane", "Doe");
        shadowOf(main).clearNextStartedActivities();
        String[] perms = {Manifest.permission.WRITE_CONTACTS};
        main.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertContactIntent(shadowOf(main).getNextStartedActivity());

        main.onRequestPermissionsResult(1, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Write contacts permission is denied, enable it from Settings", ShadowToast.getTextOfLatestToast());
    }
}
