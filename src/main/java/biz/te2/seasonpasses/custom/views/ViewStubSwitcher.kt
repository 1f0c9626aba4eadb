/*
 * Keeps one ViewStub child per layout and inflates each one lazily. Inflated views are kept by
 * index in inflated, and the visible index in shown. showStub hides every inflated view but the
 * chosen one; getStub inflates on demand and keeps anything not shown hidden.
 */
package biz.te2.seasonpasses.custom.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout

/**
 * Shows one of several layouts at a time. Each layout is inflated from its ViewStub the first time
 * it is shown or asked for.
 */
class ViewStubSwitcher @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val stubs = mutableListOf<ViewStub>()
    private val inflated = mutableMapOf<Int, View>()
    private var shown = -1

    /**
     * Replaces the layouts with [layouts]; with [showFirst] the first one is shown at once. Returns
     * the first layout's view.
     */
    fun setStubs(showFirst: Boolean, vararg layouts: Int): View {
        removeAllViews()
        stubs.clear()
        inflated.clear()
        // -1 means none is shown, so a layout that is only fetched through getStub stays hidden.
        shown = -1
        layouts.forEach { layout ->
            val stub = ViewStub(context, layout)
            stubs += stub
            addView(stub, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        if (showFirst) showStub(0)
        // At least one layout is required, since index 0 is always fetched.
        return getStub(0)
    }

    /** The layout's view; one not shown stays hidden. */
    fun getStub(position: Int): View =
            inflated.getOrPut(position) {
                stubs[position].inflate().apply { if (position != shown) visibility = View.GONE }
            }

    fun showStub(position: Int) {
        shown = position
        // Only views inflated so far are hidden here; stubs not yet inflated draw nothing anyway.
        inflated.forEach { (index, view) -> view.visibility = if (index == position) View.VISIBLE else View.GONE }
        getStub(position).visibility = View.VISIBLE
    }
}
