/*
 * Custom ImageView that skips the normal image drawing and composes two derived bitmaps from its
 * drawable, or its background when it has none. Each onDraw re-measures to refresh outerRadius,
 * copies the source into a mutable bitmap, draws a circular crop of it on a black disc, then opens
 * a layer and draws a copy with a blurred round hole scaled to nearly the full width. Sizes come
 * from shadowHeight, frameBorderWidth and the radii read from XML, and the crop and ring bitmaps
 * are rebuilt and recycled within each draw.
 */
package `in`.mivanix.shortvideo.commonui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import `in`.mivanix.shortvideo.commonui.R

class RecordCoverView : ImageView {

    private lateinit var gapPaint: Paint
    private lateinit var cdPaint: Paint
    private lateinit var coverPaint: Paint

    private var imageDrawable: Drawable? = null

    var cdBitmap: Bitmap? = null
    var gapCoverBitmap: Bitmap? = null
    var coverBitmap: Bitmap? = null

    private var cdCenterImageRadius = 20F
    private var gapRadius = 20F
    private var outerRadius = 20F
    private var shadowHeight = 10F
    private var frameBorderWidth = 4F
    private var maxSize = 200F

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
        if (!isInEditMode) {
            initPaints()
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(attrs)
        if (!isInEditMode) {
            initPaints()
        }
    }

    /**
     * getDimension returns pixels, and the defaults 20 and 10 are used as raw pixels; outerRadius
     * is not read here but computed in onMeasure. The finally block recycles the TypedArray even
     * if a lookup throws.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.RecordCoverViewStyle, 0, 0)

        try {
            cdCenterImageRadius = typedArray.getDimension(R.styleable.RecordCoverViewStyle_cdCenterImageRadius, 20F)
            gapRadius = typedArray.getDimension(R.styleable.RecordCoverViewStyle_gapRadius, 20F)
            shadowHeight = typedArray.getDimension(R.styleable.RecordCoverViewStyle_shadowHeight, 10F)
        } finally {
            typedArray.recycle()
        }
    }

    private fun initPaints() {
        // Software layer so the mask filters and xfermodes are applied
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
            color = Color.RED
            strokeWidth = frameBorderWidth
        }

        gapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            style = Paint.Style.FILL
        }

        cdPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        // The SOLID blur keeps the drawn shape opaque and adds a 10 px blurred halo outside its
        // edges; onDraw uses this paint for the ring bitmap.
        coverPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            maskFilter = BlurMaskFilter(10F, BlurMaskFilter.Blur.SOLID)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // width is the laid-out width, so during a measure before layout it is 0 and the radius
        // comes out negative; onDraw measures again once the width is known. Example: width 200,
        // shadowHeight 10 and border 4 give 100 - 14 = 86.
        outerRadius = width / 2 - shadowHeight - frameBorderWidth
    }

    override fun onDraw(canvas: Canvas) {
        imageDrawable = drawable ?: background

        // Stops before any bitmap is built, since the helpers size their bitmaps from the view
        // width.
        if (width == 0 || height == 0) {
            return
        }

        // This re-runs onMeasure, so outerRadius is recomputed from the current width. It also
        // sets measuredWidth to the laid-out width, which both bitmap helpers read.
        measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))

        // The image drawable, or the background when there is none; nothing is drawn without either.
        val source = imageDrawable ?: return
        // Drawing happens on a mutable ARGB_8888 bitmap rather than the drawable's own bitmap.
        val bitmap = drawableToBitmap(source)
        // With outerRadius 86 the crop is a radius 43 circle centered at 86 inside a 172 px
        // square.
        val cdCenterImage = cropCircleBitmap(bitmap, outerRadius.toInt(), outerRadius.toInt() / 2)

        // Drawn at x = width - 2 * outerRadius and y = shadowHeight + frameBorderWidth, so at (28,
        // 14) for a 200 px view.
        canvas.drawBitmap(cdCenterImage, width - outerRadius * 2, shadowHeight + frameBorderWidth, cdPaint)
        // Later drawing goes into an offscreen layer bounded to a width by width square at the top
        // of the view.
        canvas.saveLayer(0F, 0F, width.toFloat(), width.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        val gapCoverBitmap = makeBlurRingBitmap(bitmap, gapRadius.toInt())

        // Uses the canvas width, not the padded size: a 200 px canvas with shadowHeight 10 scales
        // the 172 px ring up to 180 px, drawn from y = 10.
        val scaledSize = (canvas.width - 2.0f * shadowHeight).toInt()
        val gapCoverBitmapScaled = Bitmap.createScaledBitmap(gapCoverBitmap, scaledSize, scaledSize, false)

        canvas.drawBitmap(gapCoverBitmapScaled,
                0F,
                shadowHeight,
                coverPaint)

        cdCenterImage?.recycle()
        gapCoverBitmap?.recycle()
        gapCoverBitmapScaled?.recycle()
    }

    private fun drawableToBitmap(source: Drawable): Bitmap {
        if (source is BitmapDrawable) return source.bitmap.copy(Bitmap.Config.ARGB_8888, true)
        // Other drawables are rendered at the view's size; their bounds are saved and restored so
        // the drawable keeps the bounds it had before.
        val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val oldBounds = source.copyBounds()
        source.setBounds(0, 0, width, height)
        source.draw(Canvas(result))
        source.setBounds(oldBounds)
        return result
    }

    private fun cropCircleBitmap(bitmap: Bitmap, centerX: Int, radius: Int) : Bitmap {
        Log.d("wtf", "measuredWidth ${measuredWidth} shadowHeight ${shadowHeight} frameBorderWidth $frameBorderWidth")
        // The square is the view width less shadow and border on both sides, 200 - 2 * 14 = 172;
        // passing centerX equal to outerRadius (86) puts the circle at its middle.
        val boundWidth = (measuredWidth - 2 * (shadowHeight + frameBorderWidth)).toInt()
        val scaleSize = radius * 2

        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaleSize, scaleSize, false)
        val circleMaskBitmap = Bitmap.createBitmap(boundWidth, boundWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(circleMaskBitmap)

        val shadowPaint = Paint()
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
        }

        canvas.drawCircle(centerX.toFloat(), centerX.toFloat(), radius.toFloat(), paint)

        // SRC_IN keeps the image only where the circle was drawn, so the scaled square is cut to
        // that circle and drawn at alpha 200 of 255.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        paint.alpha = 200
        val x = centerX.toFloat() - radius.toFloat()
        val y = centerX.toFloat() - radius.toFloat()
        canvas.drawBitmap(scaledBitmap, x, y, paint)

        shadowPaint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            color = Color.BLACK
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        }

        // DST_OVER paints the black disc behind what is there; its radius equals centerX, so it
        // fills the square and rings the smaller picture in black.
        canvas.drawCircle(centerX.toFloat(), centerX.toFloat(), centerX.toFloat(), shadowPaint)
        scaledBitmap.recycle()

        return circleMaskBitmap
    }

    private fun makeBlurRingBitmap(bitmap: Bitmap, radius: Int) : Bitmap {
        val paddedSize = measuredWidth.toFloat() - 2 * (shadowHeight + frameBorderWidth)
        val paddedWidth = paddedSize.toInt()
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, paddedWidth, paddedWidth, false)

        val maskBitmap = Bitmap.createBitmap(paddedWidth, paddedWidth, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(maskBitmap)

        val paint = Paint()

        val frame = Rect(0, 0, paddedWidth, paddedWidth)
        val rect = Rect(0, 0, paddedWidth, paddedWidth)

        paint.apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            maskFilter = BlurMaskFilter(10F, BlurMaskFilter.Blur.INNER)
        }

        canvas.drawARGB(0, 0, 0, 0)
        // The circle is centered on the right edge at x = paddedSize and halfway down, so only its
        // left half lies inside; the INNER blur softens its inner edge.
        canvas.drawCircle(paddedSize, paddedSize / 2, radius.toFloat(), paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
        paint.maskFilter = BlurMaskFilter(10F, BlurMaskFilter.Blur.SOLID)

        // XOR clears pixels where both the circle and the image are opaque, so the image comes out
        // with a soft round bite cut from its right side.
        canvas.drawBitmap(scaledBitmap, frame, rect, paint)

        scaledBitmap.recycle()

        return maskBitmap
    }
}
