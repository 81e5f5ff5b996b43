/*
 * Plays one video source with MediaPlayer onto a SurfaceView and passes player events to named
 * overlays stacked over it. setVideoPath() resets the player and prepares it asynchronously, and
 * onPrepared() records the duration and, if start() was called early, starts playback. While the
 * state is PLAYING, a self-reposting runnable sends each overlay the position every 100 ms. Each
 * state change calls applyState on every overlay so it shows or hides.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.galvera.Galvera.view.videoplayer.a.TimelineOverlay;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays a video through MediaPlayer on a surface, with overlays (VideoOverlay) over it that it tells
 * of playback, buffering, finished seeks and its state. It adds its timeline (TimelineOverlay)
 * itself.
 */
public class GalveraGenericVideoPlayerView extends RelativeLayout implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The view tracks this lifecycle itself rather than reading it back from MediaPlayer, and
     * overlays decide their visibility from it.
     */
    public enum State {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR
    }

    // Interval in ms between position updates to the overlays while playing
    private static final int POSITION_INTERVAL = 100;

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    // Overlays by name
    private final Map<String, VideoOverlay> overlays = new LinkedHashMap<>();

    private State state = State.IDLE;

    private int duration;

    // Play as soon as prepared
    private boolean playWhenPrepared;

    /**
     * Runs on the view's handler. While PLAYING it sends each overlay the current position and the
     * duration, then reposts itself 100 ms later. In any other state the chain ends without
     * reposting.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (state == State.PLAYING) {
                for (VideoOverlay overlay : overlays.values()) {
                    overlay.onProgress(GalveraGenericVideoPlayerView.this, mediaPlayer.getCurrentPosition(), duration);
                }
                postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    /**
     * The surface is added before any overlay, so overlay views come later in child order and sit
     * above it.
     */
    public GalveraGenericVideoPlayerView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        addOverlay(new TimelineOverlay(context));
    }

    /** Adds an overlay over the video, in place of one of the same name. */
    public void addOverlay(VideoOverlay overlay) {
        // Map.put returns the overlay previously stored under this name, and its view is removed
        // so only one view per name remains.
        VideoOverlay old = overlays.put(overlay.getName(), overlay);
        if (old != null) {
            removeView(old.getView());
        }
        overlay.player = this;
        addView(overlay.getView());
        // onAttach runs after addView so it can replace the layout params the view got when added.
        // applyState then shows or hides it for the current state; the timeline, for example, is
        // hidden while IDLE.
        overlay.onAttach(this);
        overlay.applyState(state);
    }

    /** Loads the video at a path or URI. */
    public void setVideoPath(String path) {
        // reset() returns the player to its idle state so it accepts a new data source whatever
        // was loaded before.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
            setState(State.PREPARING);
        } catch (IOException | RuntimeException e) {
            setState(State.ERROR);
        }
    }

    private void setState(State state) {
        this.state = state;
        for (VideoOverlay overlay : overlays.values()) {
            overlay.applyState(state);
        }
    }

    /** Seeks to ms. */
    public void seekTo(int position) {
        mediaPlayer.seekTo(position);
    }

    public int getDuration() {
        return duration;
    }

    /** Whether the video plays. */
    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    /** Pauses. */
    public void pause() {
        // Clearing the flag cancels a start() that was requested before preparation finished.
        playWhenPrepared = false;
        if (state == State.PLAYING) {
            mediaPlayer.pause();
            setState(State.PAUSED);
        }
    }

    /** Plays, or will once prepared. */
    public void start() {
        if (state == State.PREPARED || state == State.PAUSED || state == State.COMPLETED) {
            mediaPlayer.start();
            setState(State.PLAYING);
            post(positionUpdater);
        } else {
            // Start is deferred: onPrepared() checks this flag and calls start() again once the
            // state is PREPARED.
            playWhenPrepared = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration is read before the state change, so overlays told of PREPARED already see
        // it through getDuration().
        duration = mp.getDuration();
        setState(State.PREPARED);
        if (playWhenPrepared) {
            start();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (VideoOverlay overlay : overlays.values()) {
            overlay.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        for (VideoOverlay overlay : overlays.values()) {
            overlay.onSeekComplete(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(State.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(State.ERROR);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }
}
