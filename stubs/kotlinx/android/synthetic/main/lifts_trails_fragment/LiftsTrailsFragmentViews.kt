// Stand-in for the accessors that Kotlin Android Extensions (kotlinx.android.synthetic, a compiler
// plugin no longer in Kotlin) generated for layout lifts_trails_fragment: each finds its view by id
// in the fragment's view, null while there is none.
package kotlinx.android.synthetic.main.lifts_trails_fragment

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import te2.io.home.R

/**
 * Typed nullable and uncached, unlike the plugin's platform-typed, cached accessors.
 */
val Fragment.tabLayout_lifts_trails: TabLayout?
    get() = view?.findViewById(R.id.tabLayout_lifts_trails)

val Fragment.viewPager_lifts_trails: ViewPager?
    get() = view?.findViewById(R.id.viewPager_lifts_trails)
