/*
 * Lists stored passes as rows of a LinearLayout and leaves loading to SeasonPassesPresenterImpl,
 * which answers through the SeasonPassesView methods here. The add screen lives in
 * season_passes_container. Opened by the button, it goes on the back stack; opened because the
 * list is empty, it does not. Back presses reach that fragment first.
 */
package biz.te2.seasonpasses.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import biz.te2.seasonpasses.R
import biz.te2.seasonpasses.custom.interfaces.BackPressFragment
import biz.te2.seasonpasses.custom.views.TooltipView
import biz.te2.seasonpasses.fragments.AddSeasonPassesFragment
import biz.te2.seasonpasses.model.SeasonPass
import biz.te2.seasonpasses.mvp.interactors.implementation.SeasonPassesInteractorImpl
import biz.te2.seasonpasses.mvp.presenter.SeasonPassesPresenter
import biz.te2.seasonpasses.mvp.presenter.implementation.SeasonPassesPresenterImpl
import biz.te2.seasonpasses.mvp.views.SeasonPassesView
import biz.te2.seasonpasses.utils.SharedPrefsHelper

/**
 * The stored passes; a tap opens a pass's details, the add button (or an empty list) opens
 * AddSeasonPassesFragment. The list is read again whenever the screen comes back.
 */
class SeasonPassesActivity : AppCompatActivity(), SeasonPassesView {

    private lateinit var passes: LinearLayout
    private lateinit var progress: ProgressBar
    private lateinit var tooltip: TooltipView
    private lateinit var presenter: SeasonPassesPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_season_passes)
        title = getString(R.string.season_passes_title)
        passes = findViewById(R.id.season_passes_list)
        progress = findViewById(R.id.season_passes_progress)
        tooltip = findViewById(R.id.tooltip)
        findViewById<View>(R.id.add_season_pass).setOnClickListener { showAddPasses(true) }
        // Must exist before onResume and onStop, which both call it.
        presenter = SeasonPassesPresenterImpl(this, SeasonPassesInteractorImpl())
        // Coming back from the add screen shows the passes added there.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) presenter.getSeasonPasses()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on first start and on every return to the screen.
        presenter.getSeasonPasses()
    }

    override fun onStop() {
        super.onStop()
        // Passes the user has seen here are no longer new.
        presenter.setNotNewSeasonPasses()
    }

    private fun showAddPasses(addToBackStack: Boolean) {
        // One add screen at a time: repeated taps or empty-list callbacks add nothing while the
        // container holds a fragment.
        if (supportFragmentManager.findFragmentById(R.id.season_passes_container) != null) return
        val transaction = supportFragmentManager.beginTransaction()
                .add(R.id.season_passes_container, AddSeasonPassesFragment.newInstance())
        // Without a back stack entry, a back press the fragment does not consume goes to the
        // activity itself rather than popping the fragment.
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.season_passes_container)
        // Only a BackPressFragment returning true consumes the press.
        if (fragment is BackPressFragment && fragment.doBack()) return
        super.onBackPressed()
    }

    override fun showPasses(seasonPasses: List<SeasonPass>) {
        // Rows are rebuilt each time, so repeated reloads never duplicate them.
        passes.removeAllViews()
        seasonPasses.forEachIndexed { position, seasonPass ->
            val row = layoutInflater.inflate(R.layout.item_season_pass, passes, false) as TextView
            val customer = seasonPass.customer
            // A missing description or name shows as empty text rather than "null".
            row.text = getString(R.string.season_pass_row, seasonPass.passDescription ?: "",
                    customer?.firstName ?: "", customer?.lastName ?: "")
            row.isSelected = seasonPass.isNew
            // The row's index becomes the details screen's page index, so both screens depend on
            // the stored passes coming back in the same order.
            row.setOnClickListener { startActivity(SeasonPassDetailsActivity.newIntent(this, position)) }
            passes.addView(row)
        }
    }

    override fun onPassesEmpty() {
        passes.removeAllViews()
        showAddPasses(false)
    }

    override fun handleTooltipVisibility() {
        // The photo coachmark stays until the user has opened a pass photo once.
        tooltip.visibility = if (SharedPrefsHelper.hasUserSeenImagePreview()) View.GONE else View.VISIBLE
    }

    override fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    override fun showError(error: String) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, SeasonPassesActivity::class.java)
    }
}
