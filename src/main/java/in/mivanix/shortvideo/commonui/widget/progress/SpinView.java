/*
 * Rotates a spinner image in 30-degree steps while the view is attached to a window. A runnable
 * advances the angle, redraws and reposts itself. Attaching starts the loop, detaching stops the
 * reposts, and setSpeed changes the delay between steps.
 */
package in.mivanix.shortvideo.commonui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import in.mivanix.shortvideo.commonui.R;

class SpinView extends AppCompatImageView implements SpinSpeedListener {
    private int speed;
    private boolean spinning;
    private float rotation;
    private Runnable spinRunnable;

    public SpinView(Context context) {
        super(context);
        initView();
    }

    public SpinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setImageResource(R.mipmap.mivanix_progress_spinner);
        // Delay in ms between steps; twelve 30-degree steps of 83ms make one full turn in about a
        // second.
        speed = 83;
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                rotation += 30;
                // Wrap back into 0..359, so 330 + 30 = 360 becomes 0 and the angle never grows
                // without bound.
                rotation = rotation < 360 ? rotation : rotation - 360;
                invalidate();
                if (spinning) {
                    postDelayed(this, speed);
                }
            }
        };
    }

    @Override
    public void setSpeed(float speed) {
        // Speed scales the default 83ms step: speed 2 gives (int) 41.5 = 41ms, and speed 0.5 gives
        // 166ms.
        this.speed = (int) (83.0f / speed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotate the canvas about the view centre before the image draws, so the bitmap appears
        // turned.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        spinning = true;
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        spinning = false;
        super.onDetachedFromWindow();
    }
}
