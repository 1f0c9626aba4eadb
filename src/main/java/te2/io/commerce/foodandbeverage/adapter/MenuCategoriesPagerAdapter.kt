package te2.io.commerce.foodandbeverage.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import te2.io.commerce.foodandbeverage.fragment.CreateOrderFragmentRV
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory

/**
 * One menu page per category, titled with its label.
 */
class MenuCategoriesPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var categories: List<CreateOrderCategory> = emptyList()

    fun setData(categories: List<CreateOrderCategory>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getItem(position: Int): Fragment = CreateOrderFragmentRV.newInstance(categories[position].id)

    override fun getPageTitle(position: Int): CharSequence = categories[position].label
}
