/*
 * Loads every stored pass from SeasonPassDAO and pages through them, starting at the index given
 * to newIntent. Taps on the info button are published through getInfoSelectedLiveData for
 * observers. A failed or empty load closes the screen.
 */
package biz.te2.seasonpasses.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.SeasonPassModule
import biz.te2.seasonpasses.database.dao.SeasonPassDAO
import biz.te2.seasonpasses.fragments.SeasonPassDetailsFragment
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.listeners.GenericListener

/**
 * The stored passes, one SeasonPassDetailsFragment a page, opened at the pass tapped in the list.
 * The info button flips the pages between details and benefits.
 */
class SeasonPassDetailsActivity : AppCompatActivity() {

    /**
     * Carries no value, only the event. LiveData hands its last value to new observers, so one
     * that subscribes later still receives an earlier tap.
     */
    private val infoSelected = MutableLiveData<Unit>()
    private lateinit var pager: ViewPager

    fun getInfoSelectedLiveData(): LiveData<Unit> = infoSelected

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season_pass_details)
        pager = findViewById(R.id.season_pass_pager)
        findViewById<View>(R.id.season_pass_info).setOnClickListener { infoSelected.value = Unit }
        SeasonPassDAO.getAll(object : GenericListener<List<SeasonPass>> {
            override fun success(response: List<SeasonPass>?) {
                // The load can finish after the activity started closing; the result is then
                // dropped.
                if (isFinishing || isDestroyed) return
                val seasonPasses = response.orEmpty()
                if (seasonPasses.isEmpty()) {
                    finish()
                    return
                }
                pager.adapter = PassesAdapter(seasonPasses)
                // Clamped to the list. For example, index 7 with 3 passes opens the last page (2),
                // and a missing extra opens page 0.
                val position = intent.getIntExtra(EXTRA_POSITION, 0).coerceIn(0, seasonPasses.size - 1)
                pager.currentItem = position
                // Reports only the page opened first; later swipes send nothing from here.
                SeasonPassModule.getInstance().analyticsListener.seasonPassViewPassDetails(seasonPasses[position])
            }

            override fun fail(error: String) {
                finish()
            }
        })
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page, so neighbouring pages
     * are kept but not resumed.
     */
    private inner class PassesAdapter(private val seasonPasses: List<SeasonPass>) :
            FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = seasonPasses.size

        override fun getItem(position: Int): Fragment = SeasonPassDetailsFragment.newInstance(seasonPasses[position], position)
    }

    companion object {
        private const val EXTRA_POSITION = "position"

        fun newIntent(context: Context, position: Int): Intent =
                Intent(context, SeasonPassDetailsActivity::class.java).putExtra(EXTRA_POSITION, position)
    }
}
