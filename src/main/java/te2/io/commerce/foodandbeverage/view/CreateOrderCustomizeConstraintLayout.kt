/*
 * A custom ConstraintLayout that shows a quantity stepper with plus and minus controls, a
 * customize link, and an add-to-order or build-meal-combo button for one product. onFinishInflate
 * looks up the child views and wires the stepper, and setData must follow it to bind a
 * CreateOrderProductData, its bounds and the caller's callbacks. Each stepper click updates
 * currentCount and writes it back into the bound data object. It then refreshes the count text and
 * the enabled state through setButtonStatus, and finally notifies the modified listener.
 */
package te2.io.commerce.foodandbeverage.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import te2.io.commerce.R
import te2.io.commerce.foodandbeverage.model.CreateOrderProductData

/**
 * A constraint layout inflated to hold information about customizing a product and setting the product quantity
 */
class CreateOrderCustomizeConstraintLayout : ConstraintLayout {
    private var customizeGroup: Group? = null
    private var customizeItemButton: View? = null
    private var customizeItemImage: View? = null
    private var addToOrderButton: Button? = null
    private var tvCount: TextView? = null
    private var vPlus: View? = null
    private var vMinus: View? = null
    /**
     * These defaults hold until setData replaces them with the product's minCount and maxQuantity;
     * with them, setButtonStatus at inflation enables plus and disables minus for a count of 1.
     */
    private var minCount = 1
    private var maxCount = Int.MAX_VALUE
    private var currentCount = 1
    /**
     * This flag is assigned in setData and again when minus lowers the count, so plus is enabled
     * once the count drops below the maximum.
     */
    private var maxProductQuantityReached = false
    private var itemData: CreateOrderProductData? = null
    private var optionDataModifiedListener: (() -> Unit)? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        customizeGroup = findViewById(R.id.group_customize_item)

        customizeItemButton = findViewById(R.id.create_order_list_item_customize_description_tv)
        customizeItemImage = findViewById(R.id.create_order_list_item_customize_icon_iv)
        addToOrderButton = findViewById(R.id.food_and_bev_checkout_button)
        tvCount = findViewById(R.id.create_order_list_item_option_count_tv)

        val plus: View = findViewById(R.id.create_order_list_item_option_plus_tv)
        val minus: View = findViewById(R.id.create_order_list_item_option_minus_tv)
        vPlus = plus
        vMinus = minus
        // The count is bounded only by setButtonStatus disabling this control once maxCount is
        // reached.
        plus.setOnClickListener {
            currentCount += 1
            // Writing into itemData lets the caller read the chosen quantity from the same object
            // it passed to setData.
            itemData?.currentCount = currentCount
            tvCount!!.text = currentCount.toString()
            setButtonStatus()
            optionDataModifiedListener?.invoke()
        }

        minus.setOnClickListener {
            currentCount -= 1
            // With maxCount 3 and a count of 3, minus gives 2, the flag becomes false, and plus is
            // re-enabled.
            maxProductQuantityReached = (currentCount >= maxCount)
            itemData?.currentCount = currentCount
            tvCount!!.text = currentCount.toString()
            setButtonStatus()
            optionDataModifiedListener?.invoke()
        }

        setButtonStatus()
    }

    @Suppress("LongParameterList")
    fun setData(
        data: CreateOrderProductData,
        onOptionsCustomize: () -> Unit,
        onAddProductToCart: () -> Unit,
        optionDataModifiedListener: () -> Unit,
        onBuildMealCombo: () -> Unit,
        isCustomizeItem: Boolean = false,
    ) {
        // Customize mode hides the add button and the customize group; the bundle branch below
        // still sets the button's text and listener even while it is hidden.
        if (isCustomizeItem) {
            addToOrderButton?.visibility = View.GONE
            customizeGroup?.visibility = View.GONE
        }

        customizeItemButton?.visibility = View.VISIBLE
        customizeItemImage?.visibility = View.VISIBLE
        customizeItemButton?.setOnClickListener { onOptionsCustomize() }
        // Bundles replace the add-to-cart action with the build-meal-combo callback and relabel
        // the button.
        if (data.isBundle) {
            customizeGroup?.visibility = View.GONE
            addToOrderButton?.run {
                text = context.resources.getString(R.string.bundle_food_and_bev_order_build_meal_combo)
                setOnClickListener { onBuildMealCombo() }
            }
        } else {
            addToOrderButton?.setOnClickListener { onAddProductToCart() }
        }
        currentCount = data.currentCount
        tvCount?.run {
            text = currentCount.toString()
        }

        minCount = data.minCount
        maxCount = data.maxQuantity
        itemData = data
        // A product whose stored count already meets or exceeds maxQuantity starts with plus
        // disabled.
        maxProductQuantityReached = (currentCount >= maxCount)
        setButtonStatus()
        // The listener is stored after the buttons are refreshed; the click handlers read this
        // field each time they run, so a later setData call redirects notifications.
        this.optionDataModifiedListener = optionDataModifiedListener
    }

    /**
     * Plus is enabled only below maxCount and while the flag is clear, and minus only above
     * minCount; disabled controls get background alpha 76 of 255. E.g. with min 1, max 5 and count
     * 1, plus is enabled and minus is disabled.
     */
    private fun setButtonStatus() {
        if (currentCount < maxCount && !maxProductQuantityReached) {
            vPlus?.background?.alpha = 255
            vPlus?.isEnabled = true
        } else {
            vPlus?.background?.alpha = 76
            vPlus?.isEnabled = false
        }
        if (currentCount > minCount) {
            vMinus?.background?.alpha = 255
            vMinus?.isEnabled = true
        } else {
            vMinus?.background?.alpha = 76
            vMinus?.isEnabled = false
        }
    }
}
