/*
 * Shows a modal, titleless dialog holding a dark rounded box with a 32 dp CircleProgressBar and an
 * optional white label below it. Callers chain create() and the setters, then call show(). The
 * dialog is built on the first show() and reused afterwards, so label, size and cancellable are
 * read only at that point. setMaxProgress and setProgress keep their values in fields for a later
 * build and also forward them to the bar once it exists. dismiss() hides the dialog but keeps it
 * for another show().
 */
package in.mivanix.shortvideo.commonui.widget.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A modal box in the middle of the screen with a progress view and a label, built with create()
 * and the setters, then shown and dismissed.
 */
public class KProgressHUD {

    public enum Style {
        ANNULAR_DETERMINATE
    }

    private final Context context;
    private Style style = Style.ANNULAR_DETERMINATE;
    private String label;
    private int width;
    private int height;
    private boolean cancellable = true;
    private int maxProgress = 100;
    private int progress;
    private Dialog dialog;
    /**
     * Assigned only in buildDialog, so it stays null until the first show(); this is why both
     * progress setters check it.
     */
    private ProgressTarget progressView;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Size of the box in pixels; 0 wraps its content.
     */
    public KProgressHUD setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressView != null) {
            progressView.setMax(maxProgress);
        }
        return this;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        // A second show() while the dialog is visible does nothing, and a show() after dismiss()
        // reuses the same dialog.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }


    public void dismiss() {
        // Before any show() the dialog is null and this does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setCancelable(cancellable);
        // Back cancels only when cancellable is true, but a tap outside the box never does.
        d.setCanceledOnTouchOutside(false);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(10, context);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtil.dpToPx(10, context));
        box.setBackground(background);
        // These are minimums: 0 lets the box wrap its content, and larger content can still make
        // it bigger than the given size.
        box.setMinimumWidth(width);
        box.setMinimumHeight(height);

        CircleProgressBar bar = new CircleProgressBar(context);
        // Max is set before progress because the bar clamps progress to its current max; with max
        // 200 and progress 150, the reverse order would clamp to the default 100.
        bar.setMax(maxProgress);
        bar.setProgress(progress);
        progressView = bar;
        int barSize = DensityUtil.dpToPx(32, context);
        box.addView(bar, new LinearLayout.LayoutParams(barSize, barSize));

        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtil.dpToPx(8, context);
            box.addView(labelView, lp);
        }
        d.setContentView(box);
        // The transparent window background leaves only the rounded box visible, without the
        // window's own background around its corners.
        if (d.getWindow() != null) {
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return d;
    }
}
