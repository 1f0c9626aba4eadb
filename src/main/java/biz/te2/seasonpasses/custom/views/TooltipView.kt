/*
 * An image view that hides itself on tap. It shows again only when code sets its visibility, as
 * SeasonPassesActivity does.
 */
package biz.te2.seasonpasses.custom.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * A coachmark drawn by its background; a tap dismisses it.
 */
class TooltipView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    init {
        setOnClickListener { visibility = GONE }
    }
}
