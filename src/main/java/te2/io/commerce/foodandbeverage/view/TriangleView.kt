/*
 * Draws a filled triangle with its base along the bottom edge and its apex at the top centre, in a
 * colour read from the TriangleView styleable attribute. All three constructors pass through init,
 * which builds the paint and path once. onMeasure rebuilds the path from the measured size, and
 * onDraw only fills that stored path, so the shape follows the latest measurement.
 */
package te2.io.commerce.foodandbeverage.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import te2.io.commerce.R

class TriangleView : View {

    /**
     * Fallback colour kept when the layout gives no TriangleView_color attribute.
     */
    private var color :Int = 0xFFFFFF

    private lateinit var paint :Paint
    private lateinit var path :Path

    constructor(context :Context) :super(context) {
        init(context, null, 0)
    }

    constructor(context :Context, attrs :AttributeSet) :super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context :Context, attrs :AttributeSet, defStyleAttr :Int) :super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context :Context, attrs :AttributeSet?, defStyleAttr :Int) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0)

        color = typedArray.getColor(R.styleable.TriangleView_color, color)
        typedArray.recycle()

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            setColor(color)
        }
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
        }
    }

    override fun onMeasure(widthMeasureSpec :Int, heightMeasureSpec :Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val w = measuredWidth
        val h = measuredHeight.toFloat()
        val x = w.toFloat()
        val mid = x / 2

        // Reset first so repeated measure passes replace the triangle instead of adding to it;
        // width 100 and height 50 give the points (0,50), (50,0) and (100,50).
        path.reset()
        path.moveTo(0f, h)
        path.lineTo(mid, 0f)
        path.lineTo(x, h)
        path.close()
    }

    override fun onDraw(canvas :Canvas?) {
        canvas?.drawPath(path, paint)
    }
}
