package com.galvera.Galvera.view.videoplayer.a;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvera.Galvera.R;
import com.galvera.Galvera.view.videoplayer.GalveraGenericVideoPlayerView;
import com.galvera.Galvera.view.videoplayer.GalveraRangeSlider;
import com.galvera.Galvera.view.videoplayer.VideoOverlay;

/**
 * Timeline overlay: keeps a range slider in step with playback, shows elapsed and remaining time,
 * and turns slider drags into seeks spaced at least m ms apart.
 */
public final class TimelineOverlay extends VideoOverlay implements GalveraRangeSlider.a_2 {
    TextView i;
    TextView j;

    // Minimum interval in ms between time label updates
    private int l;

    // Minimum interval in ms between two seeks
    private int m;

    private boolean o;

    private boolean p;

    private boolean q;

    private boolean r;

    private long k_2;

    private long n;

    private GalveraRangeSlider h;

    private View c;

    public TimelineOverlay(Context context) {
        super(context);
        this.l = 500;
        this.m = 220;
        this.r = false;
        this.n = 0;
        b(GalveraGenericVideoPlayerView.a_2.ERROR);
        b(GalveraGenericVideoPlayerView.a_2.IDLE);
        this.c = a(R.layout.galvera_video_timeline);
        this.h = (GalveraRangeSlider) this.c.findViewById(R.id.videoRangeSlider);
        this.h.setListener(this);
        this.i = (TextView) this.c.findViewById(R.id.videoTimeElapsedTextView);
        this.j = (TextView) this.c.findViewById(R.id.videoTimeLeftTextView);
        this.o = false;
        this.p = false;
    }

    /**
     * Seeks to fraction of the duration, e.g. 0.5 of 120000 ms gives 60000. Without force, only
     * the first seek since o was cleared can run. Any unforced seek within m ms (220) of the last
     * one is dropped. Returns whether a seek was made.
     */
    private boolean a(float fraction, boolean force) {
        if (!this.o || force) {
            if (force || System.currentTimeMillis() >= this.n + ((long) this.m)) {
                this.o = true;
                this.e_3.a((int) (((float) this.e_3.getDuration()) * fraction));
                this.n = System.currentTimeMillis();
                return true;
            }
        }
        new StringBuilder("Will not seek: ").append(System.currentTimeMillis()).append(" < ").append(this.n + ((long) this.m));
        return false;
    }

    @Override
    public final void a(GalveraGenericVideoPlayerView galveraGenericVideoPlayerView) {
        // Full width and wrap-content height. Rule 12 is ALIGN_PARENT_BOTTOM, so the bar sits at
        // the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(12);
        this.c.setLayoutParams(layoutParams);
    }

    @Override
    public final void b(GalveraGenericVideoPlayerView galveraGenericVideoPlayerView) {
        super.b(galveraGenericVideoPlayerView);
        // Clearing o lets the next unforced seek go through again.
        this.o = false;
    }

    @Override
    public final void a(GalveraGenericVideoPlayerView playerView, final int position, final int duration) {
        // While p is set (from a_() until slider release), playback does not move the slider, so
        // it does not fight the user's drag.
        if (!this.p) {
            this.h.setValue(((float) position) / ((float) duration));
        }
        // Labels refresh at most once every l ms (500). The text is set through the view's message
        // queue.
        if (System.currentTimeMillis() >= this.k_2) {
            this.c.post(new Runnable() {
                @Override
                public void run() {
                    // Show elapsed and remaining time as m:ss
                    int elapsed = position / 1000;
                    // Example: position 75000 and duration 200000 show "1:15" and "2:05".
                    int left = (duration - position) / 1000;
                    i.setText(String.format("%d:%02d", elapsed / 60, elapsed % 60));
                    j.setText(String.format("%d:%02d", left / 60, left % 60));
                }
            });
            this.k_2 = ((long) this.l) + System.currentTimeMillis();
        }
    }

    @Override
    public final void a(GalveraGenericVideoPlayerView playerView, int progress) {
        super.a(playerView, progress);
        // progress is a percentage: 40 becomes 0.4.
        this.h.setStreamProgress(((float) progress) / 100.0f);
    }

    @Override
    public final void c(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final void b(GalveraRangeSlider galveraRangeSlider) {
        // q records whether the mid-drag seek ran, so release forces one only if it did not.
        this.q = a(galveraRangeSlider.getValue(), false);
    }

    @Override
    public final void d(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final void a(GalveraRangeSlider galveraRangeSlider) {
        // Forces a final seek if none ran during the drag, then calls e_3.e() only if a_() set r.
        if (!this.q) {
            a(galveraRangeSlider.getValue(), true);
        }
        if (this.r) {
            this.e_3.e();
        }
        this.p = false;
    }

    @Override
    public final void b_() {
    }

    @Override
    public final void a_() {
        // r keeps the result of e_3.c() so release knows whether to call e_3.e().
        if (this.e_3.c()) {
            this.r = true;
            this.e_3.d();
        } else {
            this.r = false;
        }
        this.p = true;
    }

    @Override
    public final void e(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final String d() {
        return "timeline";
    }

    @Override
    public final View c() {
        return this.c;
    }

    @Override
    public final void c_() {
    }

    @Override
    public final void e() {
    }
}
