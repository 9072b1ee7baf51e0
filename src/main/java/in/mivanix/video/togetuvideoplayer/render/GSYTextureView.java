package in.mivanix.video.togetuvideoplayer.render;

import android.content.Context;
import android.view.TextureView;

import in.mivanix.video.togetuvideoplayer.utils.GSYVideoType;

/**
 * The surface a video is drawn on. It measures itself to the video's aspect ratio: inside the
 * parent for the default show type, covering the parent (cropped by it) for the full type.
 */
public class GSYTextureView extends TextureView {

    private int videoWidth;

    private int videoHeight;

    public GSYTextureView(Context context) {
        super(context);
        // Until a frame arrives the player's dark background shows through, not an empty opaque surface.
        setOpaque(false);
    }

    public void setVideoSize(int width, int height) {
        if (width != videoWidth || height != videoHeight) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float videoRatio = (float) videoWidth / videoHeight;
            float viewRatio = (float) width / height;
            boolean cover = GSYVideoType.getShowType() == GSYVideoType.SCREEN_TYPE_FULL;
            // Wider video than view: fit keeps the width, cover keeps the height; and the other
            // way round for a taller video.
            if ((videoRatio > viewRatio) != cover) {
                height = (int) (width / videoRatio);
            } else {
                width = (int) (height * videoRatio);
            }
        }
        setMeasuredDimension(width, height);
    }
}
