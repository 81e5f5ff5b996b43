/*
 * Draws a horizontal track with a buffered bar and a played bar ending in a round thumb, and turns
 * touch moves into a value between 0 and 1 that it reports to its listener. Both the value and the
 * stream progress are clamped to that range, and each change redraws the view.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A slider over 0..1 that also shows how much of the stream is buffered. */
public class GalveraRangeSlider extends View {
    public interface Listener {
        // Touch down
        void onTouchDown();

        // Moved to a new value
        void onValueChanged(GalveraRangeSlider slider);

        // Released
        void onRelease(GalveraRangeSlider slider);

        void b_();

        void c(GalveraRangeSlider slider);

        void d(GalveraRangeSlider slider);

        void e(GalveraRangeSlider slider);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private float value;
    private float streamProgress;

    public GalveraRangeSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        // Clamped, so 1.3 becomes 1 and -0.2 becomes 0.
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public void setStreamProgress(float streamProgress) {
        this.streamProgress = Math.max(0f, Math.min(1f, streamProgress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // The thumb radius is a third of the height, and the track is inset by it on both sides.
        // For example, width 300 and height 30 give r 10 and a 280 px track, and value 0.5 puts
        // the thumb centre at x 150.
        float r = getHeight() / 3f;
        float w = getWidth() - 2 * r;
        paint.setColor(0xFF616161); // track
        // The bars are drawn in this order so the played bar covers the buffered bar, which covers
        // the track.
        canvas.drawRect(r, y - 2, r + w, y + 2, paint);
        paint.setColor(0xFFBDBDBD); // buffered
        canvas.drawRect(r, y - 2, r + w * streamProgress, y + 2, paint);
        paint.setColor(0xFFFF5722); // played, and the thumb
        canvas.drawRect(r, y - 2, r + w * value, y + 2, paint);
        canvas.drawCircle(r + w * value, y, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            listener.onTouchDown();
            return true;
        case MotionEvent.ACTION_MOVE:
            // The value comes from x over the full width, not the inset track, so x 75 on width
            // 300 gives 0.25.
            setValue(event.getX() / getWidth());
            listener.onValueChanged(this);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            listener.onRelease(this);
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
