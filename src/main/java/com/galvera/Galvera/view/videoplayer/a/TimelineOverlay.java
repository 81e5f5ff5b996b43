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
 * and turns slider drags into seeks spaced at least seekInterval ms apart.
 */
public final class TimelineOverlay extends VideoOverlay implements GalveraRangeSlider.Listener {
    TextView elapsedTextView;
    TextView timeLeftTextView;

    // Minimum interval in ms between time label updates
    private int labelInterval;

    // Minimum interval in ms between two seeks
    private int seekInterval;

    private boolean seekPending;

    private boolean dragging;

    private boolean seekedWhileDragging;

    private boolean wasPlaying;

    private long nextLabelUpdate;

    private long lastSeekTime;

    private GalveraRangeSlider rangeSlider;

    private View timelineView;

    public TimelineOverlay(Context context) {
        super(context);
        this.labelInterval = 500;
        this.seekInterval = 220;
        this.wasPlaying = false;
        this.lastSeekTime = 0;
        hideWhen(GalveraGenericVideoPlayerView.State.ERROR);
        hideWhen(GalveraGenericVideoPlayerView.State.IDLE);
        this.timelineView = inflate(R.layout.galvera_video_timeline);
        this.rangeSlider = this.timelineView.findViewById(R.id.videoRangeSlider);
        this.rangeSlider.setListener(this);
        this.elapsedTextView = this.timelineView.findViewById(R.id.videoTimeElapsedTextView);
        this.timeLeftTextView = this.timelineView.findViewById(R.id.videoTimeLeftTextView);
        this.seekPending = false;
        this.dragging = false;
    }

    /**
     * Seeks to fraction of the duration, e.g. 0.5 of 120000 ms gives 60000. Without force, only
     * the first seek since seekPending was cleared can run. Any unforced seek within seekInterval
     * ms (220) of the last one is dropped. Returns whether a seek was made.
     */
    private boolean seekTo(float fraction, boolean force) {
        if (!this.seekPending || force) {
            if (force || System.currentTimeMillis() >= this.lastSeekTime + this.seekInterval) {
                this.seekPending = true;
                this.player.seekTo((int) (this.player.getDuration() * fraction));
                this.lastSeekTime = System.currentTimeMillis();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onAttach(GalveraGenericVideoPlayerView galveraGenericVideoPlayerView) {
        // Full width and wrap-content height, at the bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.timelineView.setLayoutParams(layoutParams);
    }

    @Override
    public final void onSeekComplete(GalveraGenericVideoPlayerView galveraGenericVideoPlayerView) {
        super.onSeekComplete(galveraGenericVideoPlayerView);
        // Clearing seekPending lets the next unforced seek go through again.
        this.seekPending = false;
    }

    @Override
    public final void onProgress(GalveraGenericVideoPlayerView playerView, final int position, final int duration) {
        // While dragging is set (from onTouchDown() until slider release), playback does not move
        // the slider, so it does not fight the user's drag.
        if (!this.dragging) {
            this.rangeSlider.setValue((float) position / duration);
        }
        // Labels refresh at most once every labelInterval ms (500). The text is set through the
        // view's message queue.
        if (System.currentTimeMillis() >= this.nextLabelUpdate) {
            this.timelineView.post(new Runnable() {
                @Override
                public void run() {
                    // Show elapsed and remaining time as m:ss
                    int elapsed = position / 1000;
                    // Example: position 75000 and duration 200000 show "1:15" and "2:05".
                    int left = (duration - position) / 1000;
                    elapsedTextView.setText(String.format("%d:%02d", elapsed / 60, elapsed % 60));
                    timeLeftTextView.setText(String.format("%d:%02d", left / 60, left % 60));
                }
            });
            this.nextLabelUpdate = this.labelInterval + System.currentTimeMillis();
        }
    }

    @Override
    public final void onBufferingUpdate(GalveraGenericVideoPlayerView playerView, int progress) {
        super.onBufferingUpdate(playerView, progress);
        // progress is a percentage: 40 becomes 0.4.
        this.rangeSlider.setStreamProgress(progress / 100.0f);
    }

    @Override
    public final void c(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final void onValueChanged(GalveraRangeSlider galveraRangeSlider) {
        // seekedWhileDragging records whether the mid-drag seek ran, so release forces one only if
        // it did not.
        this.seekedWhileDragging = seekTo(galveraRangeSlider.getValue(), false);
    }

    @Override
    public final void d(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final void onRelease(GalveraRangeSlider galveraRangeSlider) {
        // Forces a final seek if none ran during the drag, then calls player.start() only if
        // onTouchDown() set wasPlaying.
        if (!this.seekedWhileDragging) {
            seekTo(galveraRangeSlider.getValue(), true);
        }
        if (this.wasPlaying) {
            this.player.start();
        }
        this.dragging = false;
    }

    @Override
    public final void b_() {
    }

    @Override
    public final void onTouchDown() {
        // wasPlaying keeps the result of player.isPlaying() so release knows whether to call
        // player.start().
        if (this.player.isPlaying()) {
            this.wasPlaying = true;
            this.player.pause();
        } else {
            this.wasPlaying = false;
        }
        this.dragging = true;
    }

    @Override
    public final void e(GalveraRangeSlider galveraRangeSlider) {
    }

    @Override
    public final String getName() {
        return "timeline";
    }

    @Override
    public final View getView() {
        return this.timelineView;
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }
}
