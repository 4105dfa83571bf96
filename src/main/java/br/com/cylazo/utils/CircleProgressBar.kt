/*
 * Draws a circular progress ring: a faint full circle with a clockwise arc on top whose sweep
 * follows progress over max. XML attributes seed stroke width, progress, color, min and max, and
 * each property setter requests a redraw. onMeasure forces a square and fits the drawing rectangle
 * inside the stroke, and onDraw turns progress into an angle. setProgressWithAnimation drives the
 * progress setter through ObjectAnimator.
 */
package br.com.cylazo.utils

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import br.com.cylazo.R

class CircleProgressBar(context: Context, attributeSet: AttributeSet): View(context, attributeSet) {

    private var backgroundPaint: Paint? = null
    private var foregroundPaint: Paint? = null
    private var rectF: RectF? = RectF()
    /**
     * In drawArc an angle of 0 points to three o'clock, so -90 starts the arc at the top.
     */
    private val startAngle: Int = -90

    var strokeWidth: Float = 4f
        set(value) {
            field = value
            backgroundPaint?.strokeWidth = value
            foregroundPaint?.strokeWidth = value
            invalidate()
            requestLayout() // Because it should recalculate its bounds
        }

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    var color: Int = Color.DKGRAY
        set(value) {
            field = value
            backgroundPaint?.color = adjustAlpha(value, 0.3f)
            foregroundPaint?.color = value
            invalidate()
            requestLayout() // Because it should recalculate its bounds
        }

    var min:Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var max:Int = 100
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The paints are still null while the attributes are read, so the setters' paint updates are
     * skipped here; the paints are then built from the final values below.
     */
    init {
        val array = context.theme.obtainStyledAttributes(
                attributeSet, R.styleable.CircleProgressBar, 0, 0)
        try {
            strokeWidth = array.getDimension(R.styleable.CircleProgressBar_progressBarThickness, strokeWidth)
            progress = array.getFloat(R.styleable.CircleProgressBar_progress, progress)
            color = array.getInt(R.styleable.CircleProgressBar_progressbarColor, color)
            min = array.getInt(R.styleable.CircleProgressBar_min, min)
            max = array.getInt(R.styleable.CircleProgressBar_max, max)
        } finally {
            array.recycle()
        }
        backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backgroundPaint?.color = adjustAlpha(color, 0.3f)
        backgroundPaint?.style = Paint.Style.STROKE
        backgroundPaint?.strokeWidth = strokeWidth

        foregroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        foregroundPaint?.color = color
        foregroundPaint?.style = Paint.Style.STROKE
        foregroundPaint?.strokeWidth = strokeWidth
    }

    /**
     * Keeps RGB and scales only alpha; for an opaque color and factor 0.3, alpha 255 becomes
     * round(76.5) = 77.
     */
    private fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val size = Math.min(width, height)

        setMeasuredDimension(size, size)

        // Insetting by half the stroke keeps the stroke inside the view; for size 100 and stroke 4
        // the rectangle runs from 2 to 98.
        rectF?.set(0f + strokeWidth / 2, 0f + strokeWidth / 2, size.toFloat() - strokeWidth / 2,
                size.toFloat() - strokeWidth / 2)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawOval(rectF, backgroundPaint)
        // With progress 25 and max 100 the sweep is 90 degrees, a quarter ring.
        val angle: Float = 360 * progress / max
        canvas?.drawArc(rectF, startAngle.toFloat(), angle, false, foregroundPaint)
    }

    /**
     * Scales each RGB channel by factor and caps it at 255, keeping alpha; red 200 with factor 1.5
     * gives 300, capped to 255.
     */
    fun lightenColor(color: Int, factor: Float): Int {
        val red: Float = Color.red(color) * factor
        val green: Float = Color.green(color) * factor
        val blue: Float = Color.blue(color) * factor
        val newColor: Int = Color.argb(Color.alpha(color), Math.min(255, red.toInt()),
                Math.min(255, green.toInt()), Math.min(255, blue.toInt()))
        return newColor
    }

    fun setProgressWithAnimation(progress: Float, duration: Int = 1500){
        // With one value given, the animator reads the current progress as its start and calls the
        // progress setter each frame, which invalidates the view.
        val animation = ObjectAnimator.ofFloat(this, "progress", progress)
        animation.duration = duration.toLong()
        animation.interpolator = DecelerateInterpolator()
        animation.start()
    }

}
