/*
 * Feeds a RecyclerView with a sticky-header list of store products followed by up to two banner
 * rows for ordering food and reserving dining. setData and setMenuAvailablity both rebuild
 * productSectionList through createSectionProducts, and every adapter callback then reads that one
 * list by position. The kind of each row is worked out from its distance to the list end plus the
 * two availability flags, so the list layout and getItemViewType must stay in step. Clicks go to
 * the three constructor callbacks, and binding the food banner also reports to StoreViewModel.
 */
package te2.io.commerce.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter

import com.renvodex.te2.core.model.Product

import te2.io.commerce.R
import te2.io.commerce.viewmodel.StoreViewModel

/**
 * The context must be a FragmentActivity, because the cast in the view model field throws a
 * ClassCastException during construction otherwise.
 */
class StoreAdapter(private val context: Context,
                   private val onProductSelected: ((Product)->Unit),
                   private val foodAndBevSelected: (()->Unit),
                   private val diningReservationSelected: (()->Unit)) :
  androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(), StickyHeaderAdapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
  /**
   * getItemViewType returns only these three values, so the else branch in onCreateViewHolder is
   * reached only for other types.
   */
  companion object {
    const val  VIEW_TYPE_STORE_ITEM = 0
    const val  VIEW_TYPE_FOOD_AND_BEV = 1
    const val  VIEW_TYPE_DINING_RESERVATION = 2
  }


  /**
   * Banner rows carry an empty Product() that binding never reads; only the section name matters
   * for them.
   */
  class ProductSection(val sectionName : String, val product: Product)

  class HeaderViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
    var headerTextView : TextView = itemView.findViewById(R.id.store_list_header_title)
  }

  class StoreItemViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
    val itemTextView : TextView = itemView.findViewById(R.id.commerce_list_textview)
    fun bind(label: String){
      itemTextView.text = label
    }
  }

  /**
   * Shares its layout with ReserveDiningViewHolder and differs only in the icon and the strings
   * passed to bind.
   */
  class FoodAndBevViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
    private val imageView : ImageView = itemView.findViewById(R.id.order_layout_image)
    private val textView: TextView = itemView.findViewById(R.id.order_tv_description)
    private val actionTextView: TextView = itemView.findViewById(R.id.order_tv_cta)
    val layout: ConstraintLayout = itemView.findViewById(R.id.food_and_bev_order_dining_list_layout)
    fun bind(description :String, ctaString : String){
      imageView.setImageResource(R.drawable.ic_fastfood_48)
      textView.text = description
      actionTextView.text = ctaString
    }
  }

  class ReserveDiningViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){
    private val imageView : ImageView = itemView.findViewById(R.id.order_layout_image)
    private val textView: TextView = itemView.findViewById(R.id.order_tv_description)
    private val actionTextView: TextView = itemView.findViewById(R.id.order_tv_cta)
    val layout: ConstraintLayout = itemView.findViewById(R.id.food_and_bev_order_dining_list_layout)
    fun bind(description: String, ctaString : String){
      imageView.setImageResource(R.drawable.ic_dining)
      textView.text = description
      actionTextView.text = ctaString
    }
  }

  /**
   * Wraps a bare TextView, so a row of an unknown type shows up empty instead of failing to
   * inflate.
   */
  class DefaultViewHolder(itemView: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView){

  }

  private var productSectionList: List<ProductSection> = emptyList()
  private var productList: List<Product> = emptyList()
  private var isMenuAvailability : Boolean = false
  private var isDineInAvailability : Boolean = false
  private val inflater: LayoutInflater = LayoutInflater.from(context)
  /**
   * Scoped to the hosting activity, so this adapter shares one StoreViewModel instance with
   * anything else in the same activity.
   */
  private val storeViewModel: StoreViewModel = ViewModelProviders.of(context as FragmentActivity )[StoreViewModel::class.java]

  /**
   * Keeps the current availability flags, and stores the raw list so a later flag change can
   * rebuild the sections from it.
   */
  fun setData(products: List<Product>) {
    productList = products
    productSectionList = createSectionProducts(productList)
    notifyDataSetChanged()
  }

  fun setMenuAvailablity(isMenuAvailable: Boolean, isDineInAvailable: Boolean = false){
    // Passing false for both arguments leaves the previous flags and list untouched.
    if(isMenuAvailable or isDineInAvailable)
    {
      isMenuAvailability = isMenuAvailable
      isDineInAvailability = isDineInAvailable
      // Rebuilds from the last list given to setData, so the banners can be added before or after
      // the products arrive.
      productSectionList = createSectionProducts(productList)
      notifyDataSetChanged()
    }
  }

  // Products first, then placeholder entries for the food order and/or dining reservation banners
  private fun createSectionProducts(products: List<Product>) : List<ProductSection>{
    val sectionList : MutableList<ProductSection> = mutableListOf()
    products.forEach {
      sectionList.add(ProductSection(context.getString(R.string.cabana_shop_tickets_and_passes_header), it))
    }

    // Both banners share the combined header, so the sticky header shows one title over the pair.
    // For example, 3 products give 5 rows.
    if (isMenuAvailability && isDineInAvailability){
      sectionList.add(ProductSection(context.getString(R.string.cabana_place_food_and_dining_header), Product()))
      sectionList.add(ProductSection(context.getString(R.string.cabana_place_food_and_dining_header), Product()))
    }else if(isMenuAvailability){
      sectionList.add(ProductSection(context.getString(R.string.cabana_place_food_order_header), Product()))
    }else if(isDineInAvailability){
      sectionList.add(ProductSection(context.getString(R.string.cabana_place_reserve_dining_header), Product()))
    }

    return sectionList
  }

  /**
   * Consecutive rows whose names hash equally get one shared header, which groups all products
   * under one title and the banners under another.
   */
  override fun getHeaderId(position: Int): Long {
    return productSectionList[position].sectionName.hashCode().toLong()
  }

  override fun onCreateHeaderViewHolder(parent: ViewGroup): androidx.recyclerview.widget.RecyclerView.ViewHolder {
    val view = inflater.inflate(R.layout.store_list_view_header, parent, false)
    return HeaderViewHolder(view)
  }

  /**
   * The title comes from the section of the row the header sits above.
   */
  override fun onBindHeaderViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
    if(holder is HeaderViewHolder){
      holder.headerTextView.text = productSectionList[position].sectionName
    }
  }

  /**
   * The two banner types inflate the same layout and are told apart only by their holder class.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
    val viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
    when(viewType) {
      VIEW_TYPE_STORE_ITEM ->{
        val view = inflater.inflate(R.layout.store_list_item, parent, false)
        viewHolder = StoreItemViewHolder(view)
      }
      VIEW_TYPE_FOOD_AND_BEV ->{
        val view = inflater.inflate(R.layout.food_and_bev_order_dining_list_layout, parent, false)
        viewHolder = FoodAndBevViewHolder(view)
      }
      VIEW_TYPE_DINING_RESERVATION ->{
        val view = inflater.inflate(R.layout.food_and_bev_order_dining_list_layout, parent, false)
        viewHolder  = ReserveDiningViewHolder(view)
      }
      else -> {
        val view = TextView(context)
        viewHolder = DefaultViewHolder(view)
      }
    }
    return viewHolder
  }

  override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
   if(holder is StoreItemViewHolder)
   {
     holder.bind(productSectionList[position].product.label)
     // The listener reads the row using the position passed at bind time.
     holder.itemTextView.setOnClickListener {
       onProductSelected.invoke(productSectionList[position].product)
     }

   }else if(holder is FoodAndBevViewHolder){
     holder.bind(context.getString(R.string.food_and_bev_entry_banner_description), context.getString(R.string.food_and_bev_dining_list_order_string))
     holder.layout.setOnClickListener {
       foodAndBevSelected.invoke()
     }
       // Runs on every bind, so scrolling the banner out of view and back reports it again.
       storeViewModel.reportOrderNowScreenDisplayed()
   } else if (holder is ReserveDiningViewHolder){
     holder.bind(context.getString(R.string.food_and_bev_dining_reservation_banner_description), context.getString(R.string.food_and_bev_dining_reservation_cta))
     holder.layout.setOnClickListener {
        diningReservationSelected.invoke()
     }
   }
  }

  // The banner entries sit at the end of the list; with both available, food order precedes dining reservation
  override fun getItemViewType(position: Int): Int {
    // With 3 products and both flags set, itemCount is 5: position 3 satisfies 5-1 == 4 and
    // becomes food, position 4 satisfies 5 == 5 and becomes dining, and positions 0 to 2 are store
    // items. With the menu flag only, itemCount is 4 and position 3 becomes food.
    return if((isMenuAvailability && !isDineInAvailability && itemCount == position+1) || (isMenuAvailability && isDineInAvailability && itemCount -1 == position+1)) {
      VIEW_TYPE_FOOD_AND_BEV
    }else if((!isMenuAvailability && isDineInAvailability && itemCount == position+1) || (isMenuAvailability && isDineInAvailability  && itemCount == position+1)){
      VIEW_TYPE_DINING_RESERVATION
    }else{
      VIEW_TYPE_STORE_ITEM
    }
  }

  override fun getItemCount(): Int {
    // Counts products plus banner placeholders, so it can exceed the number of products by up to
    // two.
    return productSectionList.size
  }

  override fun getItemId(position: Int): Long {
    // The id follows the row's slot rather than its product, so the same id can name a different
    // product after setData.
    return position.toLong()
  }
}
