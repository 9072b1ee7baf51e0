/*
 * Draws progress as a pie wedge that grows clockwise from the top, inside an outline ring, with
 * both paints sharing one colour. setMax and setProgress supply the values that onDraw turns into
 * a sweep angle. The wedge bounds are set in onSizeChanged and setInnerCirclePadding, inset 4dp
 * plus any extra padding so the wedge sits inside the ring. When the parent does not fix the size,
 * the view measures to 18dp on each side.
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
 * Pie view that displays progress.
 */
public class PieView extends View implements ProgressTarget {
    /**
     * onDraw divides progress by this value to get the fraction of a full circle.
     */
    private int max = 100;
    private int progress = 0;
    private Paint fillPaint;
    private Paint strokePaint;
    private RectF arcBounds;
    private int innerCirclePadding = 0;

    public PieView(Context context) {
        super(context);
        initPaints();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With FILL_AND_STROKE and a 0.1dp stroke, the wedge reaches only a sliver past arcBounds.
        fillPaint.setStrokeWidth(DensityUtil.dpToPx(0.1f, getContext()));
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(2, getContext()));
        strokePaint.setColor(Color.WHITE);

        arcBounds = new RectF();
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        strokePaint.setColor(color);
        invalidate();
    }

    public void setInnerCirclePadding(int padding) {
        // The 4dp base inset is always added, so padding is extra space beyond the default. The
        // bounds use the current size, which is 0 before layout, and a later onSizeChanged resets
        // the inset to 4dp alone.
        innerCirclePadding = DensityUtil.dpToPx(4, getContext()) + padding;
        arcBounds.set(innerCirclePadding, innerCirclePadding, getWidth() - innerCirclePadding, getHeight() - innerCirclePadding);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        innerCirclePadding = DensityUtil.dpToPx(4, getContext());
        // Inset the wedge 4dp on every side so it lines up with the ring, whose radius is half the
        // width minus 4dp.
        arcBounds.set(innerCirclePadding, innerCirclePadding, w - innerCirclePadding, h * 1 - innerCirclePadding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: progress 25 of max 100 gives 25 * 360 / 100 = 90 degrees, a quarter wedge.
        float sweepAngle = ((float) progress * 360) / (float) max;
        // On an Android canvas 270 degrees points straight up and positive sweeps run clockwise;
        // useCenter true closes the arc into a wedge.
        canvas.drawArc(arcBounds, 270, sweepAngle, true, fillPaint);
        int pixelSize = DensityUtil.dpToPx(4, getContext());
        // The ring is centred in the view and its radius comes from the width alone, so it matches
        // the wedge bounds on a square view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, (getWidth() / 2) - pixelSize, strokePaint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int defWidth = DensityUtil.dpToPx(18, getContext());
        int measuredWidth = measureSize(defWidth, widthMeasureSpec);
        int measuredHeight = measureSize(DensityUtil.dpToPx(18, getContext()), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    @SuppressWarnings("SameParameterValue")
    public int measureSize(int size, int measureSpec) {
        // EXACTLY takes the parent's size, AT_MOST caps the default at the parent's limit, and
        // UNSPECIFIED keeps the default. For example, a 54px default under AT_MOST 40px gives 40.
        int result = size;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }

    @Override
    public void setMax(int max) {
        // This does not invalidate, so the new max appears on the next redraw, such as the one
        // setProgress triggers.
        this.max = max;
    }

    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
