/*
 * Shows park opening hours for a chosen date, with a horizontal day picker that snaps by week, a
 * list of hours, a headline date, and the park address with a directions link. Data flows through
 * an activity-scoped ParkHoursViewModel: tapping a day calls dateChange, the selected-date
 * observer then asks the model to fetch hours, and the day-hours observer passes the result to the
 * hours adapter. The day adapter is only built after the first layout, so it reads the model's
 * current date when created rather than relying on earlier updates. The previous and next arrows
 * fling the day list, and their visibility follows the snap helper's callbacks.
 */
package com.renvodex.android.te2.infos.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.renvodex.android.te2.infos.InfoModule
import com.renvodex.android.te2.infos.ParkHoursViewModel
import com.renvodex.android.te2.infos.R
import com.renvodex.android.te2.infos.adapter.DayAdapter
import com.renvodex.android.te2.infos.adapter.ParkHoursAdapter
import com.renvodex.android.te2.infos.adapter.WeekSnapHelper
import com.renvodex.android.te2.infos.analytics.InfoAnalytics
import com.renvodex.te2.core.model.openinghours.DayHours
import kotlinx.android.synthetic.main.park_hours_fragment.*
import org.joda.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Locale

class ParkHoursFragment : Fragment() {

    private lateinit var viewModel: ParkHoursViewModel

    private val addressObserver = Observer<String?> {
        address_description.text = formatAddress(it)
    }

    /**
     * Every new selected date triggers a fresh hours fetch, so the hours list and the headline
     * move together.
     */
    private val selectedDateObserver = Observer<LocalDate> {
        viewModel.fetchHoursData()
        headline_selected_date.text = formatDate(it)
    }

    private val dayHoursObserver = Observer<DayHours> {
        // Stays a no-op if the adapter is null.
        hourAdapter?.setData(it)
    }

    private var hourAdapter: ParkHoursAdapter? = null
    private var dayAdapter: DayAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.park_hours_fragment, container, false)

    override fun onResume() {
        super.onResume()
        activity?.onAttachFragment(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        days_recycler_view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The day adapter needs the measured width, so it is set up once after the first layout pass
                days_recycler_view?.let { daysRecycler ->
                    daysRecycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    dayAdapter = DayAdapter(view.context, daysRecycler.measuredWidth) { viewModel.dateChange(it) }
                    daysRecycler.adapter = dayAdapter
                    daysRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

                    // The callback receives the snapped position; the previous arrow is hidden
                    // when changeSelected returns true, and the next arrow is hidden when the
                    // adapter reports the last week.
                    val weekSnapHelper = WeekSnapHelper { moved ->
                        previous_week_selector.visibility = if (dayAdapter?.changeSelected(moved) == true) View.INVISIBLE else View.VISIBLE
                        next_week_selector.visibility = if (dayAdapter?.isLastWeek(moved) == true) View.INVISIBLE else View.VISIBLE
                    }

                    weekSnapHelper.attachToRecyclerView(daysRecycler)

                    // Restores the picker to the model's current date, falling back to 0 when the
                    // adapter is missing. Position 0 is the first week, so there is nothing
                    // earlier to go back to. Any other position is passed to the snap helper so
                    // later snaps are measured from there.
                    val lastClickPos = dayAdapter?.changeSelectedDate(viewModel.selectedDateLiveData.value) ?: 0
                    (daysRecycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(lastClickPos, 0)
                    if (lastClickPos == 0) {
                        previous_week_selector.visibility = View.INVISIBLE
                    } else {
                        previous_week_selector.visibility = View.VISIBLE
                        weekSnapHelper.changeSnappedPosition(lastClickPos)
                    }
                }
            }
        })

        hourAdapter = ParkHoursAdapter(view.context)
        hours_recycler_view.adapter = hourAdapter
        hours_recycler_view.layoutManager = LinearLayoutManager(context)

        previous_week_selector.setOnClickListener {
            // A negative horizontal velocity scrolls back toward earlier days; the attached snap
            // helper then settles the list on a week.
            days_recycler_view.fling(-1000, 0)
        }

        next_week_selector.setOnClickListener {
            days_recycler_view.fling(1000, 0)
        }

        get_directions_link.setOnClickListener {
            InfoAnalytics.reportGetDirectionToParkTapped()
            // A null address becomes an empty query through orEmpty.
            val uri = Uri.parse("geo:0,0?q=${viewModel.addressLiveData.value.orEmpty()}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        InfoAnalytics.sendInfoAnalyticsItem(requireActivity(), InfoAnalytics.InfoAnalyticsItem.ParkHours, InfoModule.instance.infoDataProvider.isInVenue, InfoModule.instance.infoDataProvider.venueId)
        // Scoped to the activity, so the same model instance is returned to every caller using
        // this activity. Observers are tied to viewLifecycleOwner, so they stop when the view is
        // destroyed and do not pile up when the view is recreated.
        viewModel = ViewModelProviders.of(requireActivity()).get(ParkHoursViewModel::class.java)
        viewModel.selectedDateLiveData.observe(viewLifecycleOwner, selectedDateObserver)
        viewModel.daysHoursSelectedLiveData.observe(viewLifecycleOwner, dayHoursObserver)
        viewModel.addressLiveData.observe(viewLifecycleOwner, addressObserver)
    }

    /**
     * The 11 to 13 check comes first so that 11, 112 and 213 get "th"; for example, 22 gives
     * "22nd" and 113 gives "113th".
     */
    private fun ordinalOf(i: Int) = i.toString() + if (i % 100 in 11..13) "th" else when (i % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }

    /**
     * Takes the locale's preferred month-and-day pattern; in English the day number in the
     * formatted text is replaced by its ordinal, turning "March 3" into "March 3rd".
     */
    private fun formatDate(localDate: LocalDate): String {
        val isoPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMMd")
        val format = SimpleDateFormat(isoPattern, Locale.getDefault())
        var dateString = format.format(localDate.toDate())

        if (Locale.getDefault().language == "en") {
            val day = localDate.dayOfMonth
            dateString = dateString.replace(day.toString(), ordinalOf(day))
        }

        return dateString
    }

    private fun formatAddress(address: String?): String {
        return if (address.isNullOrEmpty()) {
            "NO ADDRESS"
        } else {
            val addressParts = address.split(",")
            // Only an address with exactly three comma-separated parts is reformatted, with
            // leading spaces trimmed from the second part; any other shape is shown as given.
            if (addressParts.size == 3) getString(R.string.park_hour_address_formatted, addressParts[0], addressParts[1].trimStart(), addressParts[2]) else address
        }
    }

    /**
     * Needs viewModel to be assigned in onActivityCreated first; otherwise accessing the lateinit
     * property throws.
     */
    fun setTodayDate() {
        viewModel.dateChange(LocalDate.now())
    }

    companion object {

        const val TAG = "ParkHoursFragment"

        fun newInstance() = ParkHoursFragment()
    }

}
