/*
 * Draws a progress ring: a translucent full circle underneath and a white, round-capped arc on top
 * whose sweep is progress over max of a full turn. setMax and setProgress store their values and
 * invalidate, and onDraw reads them on the next frame. onSizeChanged recomputes the arc bounds
 * whenever the view is resized.
 */
package in.mivanix.shortvideo.commonui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from twelve o'clock as progress goes from 0 to max, over a faint full
 * ring.
 */
public class CircleProgressBar extends View implements ProgressTarget {
    private int max = 100;
    private int progress = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = DensityUtil.dpToPx(3, context);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        backgroundPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The stroke is centred on the bounds, so an inset of half the stroke plus 1 px keeps it
        // inside the view; a 6 px stroke gives a 4 px inset.
        float inset = progressPaint.getStrokeWidth() / 2 + 1;
        arcBounds.set(inset, inset, w - inset, h - inset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);
        // Angle 270 is twelve o'clock in Android's clockwise degrees; progress 25 of max 100
        // sweeps 25 * 360 / 100 = 90 degrees, ending at three o'clock.
        canvas.drawArc(arcBounds, 270, progress * 360f / max, false, progressPaint);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void setMax(int max) {
        // A max of 0 or less becomes 1, so the sweep in onDraw never divides by zero.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    /**
     * Kept within 0..max.
     */
    @Override
    public void setProgress(int progress) {
        // Progress is clamped against the max stored at the time of the call, e.g. 150 with max
        // 100 is stored as 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }
}
