/*
 * Pages the menu with one CreateOrderFragmentRV per category, each built from the category id.
 * setData records whether the ordered list of ids differs from the previous one. Only then does
 * getItemPosition answer POSITION_NONE, which makes the pager drop and recreate every page; when
 * the ids are the same, the existing fragments stay.
 */
package te2.io.commerce.foodandbeverage.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import te2.io.commerce.foodandbeverage.fragment.CreateOrderFragmentRV
import te2.io.commerce.foodandbeverage.model.CreateOrderCategory

/**
 * One menu page per category, titled with its label.
 */
class MenuCategoriesPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var categories: List<CreateOrderCategory> = emptyList()
    private var categoriesChanged = false

    fun setData(categories: List<CreateOrderCategory>) {
        // Ids are compared in order, so going from [a, b] to [b, a] counts as changed, while new
        // labels with the same ids do not.
        categoriesChanged = categories.map { it.id } != this.categories.map { it.id }
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun getCount(): Int = categories.size

    override fun getItemPosition(`object`: Any): Int =
        if (categoriesChanged) PagerAdapter.POSITION_NONE else PagerAdapter.POSITION_UNCHANGED

    override fun getItem(position: Int): Fragment = CreateOrderFragmentRV.newInstance(categories[position].id)

    override fun getPageTitle(position: Int): CharSequence = categories[position].label
}
