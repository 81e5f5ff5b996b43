package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.EnumSet;

/**
 * An overlay of GalveraGenericVideoPlayerView: a view that the player shows over the video, hides
 * in the states given to b(state), and tells of playback.
 */
public abstract class VideoOverlay {
    // The player that the overlay is attached to
    protected GalveraGenericVideoPlayerView e_3;

    private final Context f;

    // States in which the overlay is hidden
    private final EnumSet<GalveraGenericVideoPlayerView.a_2> g = EnumSet.noneOf(GalveraGenericVideoPlayerView.a_2.class);

    public VideoOverlay(Context context) {
        this.f = context;
    }

    /** Inflates the overlay's view. */
    protected final View a(int layout) {
        return LayoutInflater.from(this.f).inflate(layout, null);
    }

    protected final void b(GalveraGenericVideoPlayerView.a_2 state) {
        this.g.add(state);
    }

    /** Attached to the player, which has added its view. */
    public void a(GalveraGenericVideoPlayerView player) {
    }

    /** A seek has finished. */
    public void b(GalveraGenericVideoPlayerView player) {
    }

    /** Playback position and duration in ms, while the video plays. */
    public void a(GalveraGenericVideoPlayerView player, int position, int duration) {
    }

    /** Buffered percent of the stream. */
    public void a(GalveraGenericVideoPlayerView player, int percent) {
    }

    public abstract String d();

    public abstract View c();

    /** Shown by the player. */
    public void c_() {
    }

    /** Hidden by the player. */
    public void e() {
    }

    final void f(GalveraGenericVideoPlayerView.a_2 state) {
        boolean hidden = this.g.contains(state);
        c().setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (hidden) {
            e();
        } else {
            c_();
        }
    }
}
