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
    public enum a_2 {
        IDLE, PREPARING, PREPARED, PLAYING, PAUSED, COMPLETED, ERROR
    }

    // Interval in ms between position updates to the overlays while playing
    private static final int f = 100;

    private final MediaPlayer g = new MediaPlayer();

    // Overlays by name
    private final Map<String, VideoOverlay> h = new LinkedHashMap<>();

    private a_2 i = a_2.IDLE;

    private int j;

    // Play as soon as prepared
    private boolean k_2;

    private final Runnable l = new Runnable() {
        @Override
        public void run() {
            if (i == a_2.PLAYING) {
                for (VideoOverlay overlay : h.values()) {
                    overlay.a(GalveraGenericVideoPlayerView.this, g.getCurrentPosition(), j);
                }
                postDelayed(this, f);
            }
        }
    };

    public GalveraGenericVideoPlayerView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        g.setOnPreparedListener(this);
        g.setOnBufferingUpdateListener(this);
        g.setOnSeekCompleteListener(this);
        g.setOnCompletionListener(this);
        g.setOnErrorListener(this);
        a(new TimelineOverlay(context));
    }

    /** Adds an overlay over the video, in place of one of the same name. */
    public void a(VideoOverlay overlay) {
        VideoOverlay old = h.put(overlay.d(), overlay);
        if (old != null) {
            removeView(old.c());
        }
        overlay.e_3 = this;
        addView(overlay.c());
        overlay.a(this);
        overlay.f(i);
    }

    /** Loads the video at a path or URI. */
    public void setVideoPath(String path) {
        g.reset();
        try {
            g.setDataSource(path);
            g.prepareAsync();
            b(a_2.PREPARING);
        } catch (IOException | RuntimeException e) {
            b(a_2.ERROR);
        }
    }

    private void b(a_2 state) {
        i = state;
        for (VideoOverlay overlay : h.values()) {
            overlay.f(state);
        }
    }

    /** Seeks to ms. */
    public void a(int position) {
        g.seekTo(position);
    }

    public int getDuration() {
        return j;
    }

    /** Whether the video plays. */
    public boolean c() {
        return i == a_2.PLAYING;
    }

    /** Pauses. */
    public void d() {
        k_2 = false;
        if (i == a_2.PLAYING) {
            g.pause();
            b(a_2.PAUSED);
        }
    }

    /** Plays, or will once prepared. */
    public void e() {
        if (i == a_2.PREPARED || i == a_2.PAUSED || i == a_2.COMPLETED) {
            g.start();
            b(a_2.PLAYING);
            post(l);
        } else {
            k_2 = true;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        j = mp.getDuration();
        b(a_2.PREPARED);
        if (k_2) {
            e();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        for (VideoOverlay overlay : h.values()) {
            overlay.a(this, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        for (VideoOverlay overlay : h.values()) {
            overlay.b(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        b(a_2.COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        b(a_2.ERROR);
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        g.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        g.setDisplay(null);
    }
}
