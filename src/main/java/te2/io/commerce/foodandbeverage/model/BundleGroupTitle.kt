/*
 * Header row for one bundle group on the bundle screen. It fills the group name and the quantity
 * into string resources, so the text is localized.
 */
package te2.io.commerce.foodandbeverage.model

import android.content.Context
import te2.io.commerce.R

class BundleGroupTitle(
    override val id: String,
    val groupTitle: String,
    val quantity: Int,
): BundleDetailScreenSection(id = id) {

   fun getDisplayTitle(context: Context): String {
       return context.resources.getString(R.string.bundle_food_and_bev_select_title, groupTitle)
   }

   /**
    * The quantity is the group's max, formatted into the "required" label.
    */
   fun getDisplayQuantity(context: Context): String{
       return context.resources.getString(R.string.create_order_list_item_required, quantity.toString())
   }
}
