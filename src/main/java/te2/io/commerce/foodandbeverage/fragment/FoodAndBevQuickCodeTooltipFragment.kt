/*
 * A bottom sheet that only inflates the quick code help layout, with no arguments or state of its
 * own.
 */
package te2.io.commerce.foodandbeverage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import te2.io.commerce.R

/**
 * The help sheet that shows where a pass's quick code is.
 */
class FoodAndBevQuickCodeTooltipFragment : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_quick_code, container, false)
}
