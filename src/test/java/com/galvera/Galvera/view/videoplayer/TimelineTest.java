/*
 * Robolectric tests of the timeline overlay against a ShadowMediaPlayer that knows a 200000 ms
 * clip. They cover labels and slider following playback, drags turning into seeks, the 220 ms seek
 * spacing, and visibility by player state. setUp() captures the shadow of the player's MediaPlayer
 * when it is created, so tests can read its position and pending seek.
 */
package com.galvera.Galvera.view.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvera.Galvera.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private GalveraGenericVideoPlayerView player;
    private ShadowMediaPlayer media;
    private GalveraRangeSlider slider;
    private View timeline;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/clip.mp4"), new ShadowMediaPlayer.MediaInfo(200000, 0));
        // The MediaPlayer is created inside the view constructor, so this listener must be set
        // before the player is built.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = shadow);
        Activity activity = Robolectric.setupActivity(Activity.class);
        player = new GalveraGenericVideoPlayerView(activity);
        activity.setContentView(player);
        slider = player.findViewById(R.id.videoRangeSlider);
        timeline = (View) slider.getParent();
    }

    private void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float fraction) {
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, fraction * slider.getWidth(), 1, 0));
    }

    private String labels() {
        return ((TextView) player.findViewById(R.id.videoTimeElapsedTextView)).getText() + " "
                + ((TextView) player.findViewById(R.id.videoTimeLeftTextView)).getText();
    }

    @Test
    public void timelineFollowsPlaybackAndADragSeeks() throws Exception {
        player.setVideoPath("/clip.mp4");
        player.start();
        // 74900 + 100 ms of looper time puts playback at 75000 ms. That gives labels 1:15 and 2:05
        // (125 s left) and slider 75000 / 200000 = 0.375. The sleep lets the wall-clock label
        // throttle pass first.
        run(74900);
        Thread.sleep(510);
        run(100);
        assertEquals("1:15 2:05", labels());
        assertEquals(0.375f, slider.getValue(), 0.001f);
        player.onBufferingUpdate(null, 40);
        assertEquals(0.4f, (float) ReflectionHelpers.getField(slider, "streamProgress"), 0f);

        touch(MotionEvent.ACTION_DOWN, 0.5f);
        assertFalse(player.isPlaying());
        touch(MotionEvent.ACTION_MOVE, 0.5f);
        touch(MotionEvent.ACTION_UP, 0.5f);
        run(0);
        assertEquals(100000, media.getCurrentPositionRaw());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSeekWithin220msIsDroppedAndReleaseForcesOne() throws Exception {
        player.setVideoPath("/clip.mp4");
        // Lets preparation finish without starting, so wasPlaying stays false and release must not
        // resume playback.
        run(0);
        touch(MotionEvent.ACTION_DOWN, 0f);
        touch(MotionEvent.ACTION_MOVE, 0.25f);
        run(0);
        // This move comes within 220 ms of the seek to 50000, so it is dropped and the position
        // stays at 50000.
        touch(MotionEvent.ACTION_MOVE, 0.5f);
        run(0);
        assertEquals(50000, media.getCurrentPositionRaw());

        Thread.sleep(250);
        touch(MotionEvent.ACTION_MOVE, 0.75f);
        // After the 250 ms pause, the move to 0.75 seeks to 150000. The move back to 0.5 is
        // dropped because that seek has not completed, so release forces the seek to 100000.
        touch(MotionEvent.ACTION_MOVE, 0.5f);
        assertEquals(150000, media.getPendingSeek());
        touch(MotionEvent.ACTION_UP, 0.5f);
        run(0);
        assertEquals(100000, media.getCurrentPositionRaw());
        assertFalse(player.isPlaying());
    }

    @Test
    public void playbackDoesNotMoveTheSliderDuringADrag() {
        player.setVideoPath("/clip.mp4");
        run(0);
        touch(MotionEvent.ACTION_DOWN, 0f);
        Map<String, VideoOverlay> overlays = ReflectionHelpers.getField(player, "overlays");
        // Called directly while dragging is set, so the slider must keep its value of 0 rather
        // than jump to 0.75.
        overlays.get("timeline").onProgress(player, 150000, 200000);
        assertEquals(0f, slider.getValue(), 0f);
    }

    @Test
    public void timelineIsHiddenWhenIdleOrOnError() {
        assertEquals(View.GONE, timeline.getVisibility());
        player.setVideoPath("/clip.mp4");
        // PREPARING is not a hidden state, so the timeline appears as soon as loading starts.
        assertEquals(View.VISIBLE, timeline.getVisibility());
        media.invokeErrorListener(1, 0);
        assertEquals(View.GONE, timeline.getVisibility());
        // A path with no registered media info must leave the timeline hidden.
        player.setVideoPath("/unknown.mp4");
        assertEquals(View.GONE, timeline.getVisibility());
    }
}
