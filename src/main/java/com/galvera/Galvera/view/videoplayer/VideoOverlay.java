package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.EnumSet;

/**
 * An overlay of GalveraGenericVideoPlayerView: a view that the player shows over the video, hides
 * in the states given to hideWhen(state), and tells of playback.
 */
public abstract class VideoOverlay {
    // The player that the overlay is attached to
    protected GalveraGenericVideoPlayerView player;

    private final Context context;

    // States in which the overlay is hidden
    private final EnumSet<GalveraGenericVideoPlayerView.State> hiddenStates = EnumSet.noneOf(GalveraGenericVideoPlayerView.State.class);

    public VideoOverlay(Context context) {
        this.context = context;
    }

    /** Inflates the overlay's view. */
    protected final View inflate(int layout) {
        return LayoutInflater.from(this.context).inflate(layout, null);
    }

    protected final void hideWhen(GalveraGenericVideoPlayerView.State state) {
        this.hiddenStates.add(state);
    }

    /** Attached to the player, which has added its view. */
    public void onAttach(GalveraGenericVideoPlayerView player) {
    }

    /** A seek has finished. */
    public void onSeekComplete(GalveraGenericVideoPlayerView player) {
    }

    /** Playback position and duration in ms, while the video plays. */
    public void onProgress(GalveraGenericVideoPlayerView player, int position, int duration) {
    }

    /** Buffered percent of the stream. */
    public void onBufferingUpdate(GalveraGenericVideoPlayerView player, int percent) {
    }

    public abstract String getName();

    public abstract View getView();

    /** Shown by the player. */
    public void onShow() {
    }

    /** Hidden by the player. */
    public void onHide() {
    }

    final void applyState(GalveraGenericVideoPlayerView.State state) {
        boolean hidden = this.hiddenStates.contains(state);
        getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            onHide();
        } else {
            onShow();
        }
    }
}
