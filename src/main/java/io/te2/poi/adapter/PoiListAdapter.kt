/*
 * Binds a list of POIs to RecyclerView rows, each showing a name, an image, an optional distance
 * and up to two tags (or a description when no tags remain). Virtual-queue data comes in through
 * setVirtualQueueWaitTime, which stores a per-POI queueing map and adds wait-time tags to the
 * POIs. Active reservations come in through setActiveReservations, which removes earlier
 * active-reservation tags, tags each reserved POI and can reorder the list. setPoiList reapplies
 * the last stored reservations to each new list. The adapter is also a CoroutineScope on the main
 * dispatcher, so bind-time distance lookups can suspend without blocking.
 */
package io.te2.poi.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solleto.queueing.dto.QueueingPoi
import com.solleto.queueing.dto.QueueingPoiInfo
import com.solleto.queueing.dto.QueueingPoiState
import com.solleto.queueing.dto.QueueingReservation
import com.renvodex.te2.core.glide.GlideRequests
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag

import io.te2.poi.PoiDataProvider
import io.te2.poi.PoiModuleRepository
import io.te2.poi.R
import io.te2.poi.util.ImageUtils
import io.te2.poi.util.StringsResources
import io.te2.poi.util.TagUtil
import io.te2.poi.util.WaitTimeUtils
import io.te2.poi.util.addVQWaitTimeOnTags
import io.te2.poi.view.CustomTagView

import java.util.Locale

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The context is nullable, and every string it supplies outside onBindViewHolder is read with
 * context?, so those labels become null when no context is given.
 */
class PoiListAdapter(
    poiList: List<Poi>,
    internal var listener: PoiListListener,
    private var dataProvider: PoiDataProvider,
    private var mGlideRequests: GlideRequests,
    var shouldShowRideStatus: Boolean,
    val context: Context?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CoroutineScope {
    /**
     * Replaced by setPoiList, refreshPoiWaitTimesDisplay and showActiveReservation; getItemCount
     * and onBindViewHolder always read the current list.
     */
    var pois: List<Poi> = poiList
        internal set
    /**
     * Parent job of every distance coroutine launched in onBindViewHolder; coroutineContext joins
     * it with Dispatchers.Main.
     */
    private val job: CompletableJob = Job()
    var isParkSystemOpen = false
    /**
     * Virtual-queue entries keyed by POI id; stays null until setVirtualQueueWaitTime receives
     * non-null info.
     */
    private var queueingMap: Map<String, QueueingPoi>? = null
    /**
     * Last reservation list passed to setActiveReservations, kept so setPoiList can tag a new list
     * again.
     */
    private var mapReservation: List<Pair<String, QueueingReservation>>? = null

    /**
     * Read from the repository on every access, so each bind sees the current venue state.
     */
    private val isInVenue: Boolean
        get() = PoiModuleRepository.isInVenue()

    /**
     * isFiltered becomes replaceAtIndex, so a filtered list keeps reserved POIs where they are
     * instead of moving them to the top.
     */
    fun setPoiList(poiList: List<Poi>, isFiltered: Boolean = false) {
        pois = poiList
        showActiveReservation(mapReservation, isFiltered)
        notifyDataSetChanged()
    }

    /**
     * The utility gets a mutable copy of the list, and its result replaces the list.
     */
    fun refreshPoiWaitTimesDisplay(shouldShowWaitTimes: Boolean) {
        pois = WaitTimeUtils.updateRideWaitTimes(pois.toMutableList(), shouldShowWaitTimes)
        notifyDataSetChanged()
    }

    interface PoiListListener {
        fun poiItemSelected(poi: Poi?)
    }

    /**
     * Every row uses the same layout, whatever viewType is.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_poi_list_item, parent, false)
        return PoiViewHolder(itemView)
    }

    /**
     * Stops the first tag's countdown so a reused row does not keep ticking for the POI it showed
     * before.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is PoiViewHolder) {
            holder.firstCustomTagView.cancelCountDownTimer()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val poi = pois[position]
        // Null when no queueing map has been set or the map has no entry for this POI's id.
        val poiVqWaitTime = queueingMap?.get(poi.id)
        if (holder is PoiViewHolder) {
            var imageModel = poi.image
            val context = holder.poiIconImageView.context
            // A POI without an image still gets an accessibility description, taken from a
            // placeholder Image.
            if (imageModel == null) {
                imageModel = Image().apply {
                    contentDescription = context.getString(R.string.no_poi_image_content_description)
                }
            }
            holder.poiTitleTextView.text = poi.name
            holder.poiActiveReservationTitle.visibility = View.GONE
            holder.poiIconImageView.contentDescription = imageModel.contentDescription
            // Every bound POI must have a marker icon; a null one throws here.
            val markerIcon = poi.markerIcon!!
            val defaultDrawable = ImageUtils.loadDrawable(context, markerIcon.id)
            // Image priority: the sticker URL first, then the POI image URL, then the default
            // drawable built from the marker icon.
            poi.sticker?.image?.url?.let {
                ImageUtils.loadRoundedImage(
                    holder.poiIconImageView, it, defaultDrawable.second, dataProvider.fetchPlaceholderDrawable()
                )
            } ?: poi.image?.url?.let {
                ImageUtils.loadRoundedImage(
                    holder.poiIconImageView, it, defaultDrawable.second, dataProvider.fetchPlaceholderDrawable()
                )
            } ?: ImageUtils.loadDefaultImage(
                mGlideRequests, defaultDrawable, holder.poiIconImageView
            )

            // Mutable because status tags may be removed from it below.
            val preferredTags: MutableList<Tag> = TagUtil.buildPreferredTags(poi.tags, isParkSystemOpen, holder.itemView.context)
            if (isInVenue) {
                // Runs on the main dispatcher under job; a null provider or a null distance leaves
                // the distance text as it was.
                launch {
                    val distance = distanceProvider?.invoke(poi) ?: return@launch
                    // Feet are used only when the default locale's ISO3 country equals the US one;
                    // e.g. 100.0 m becomes 328.084, shown as "328 ft", and elsewhere it is shown
                    // as "100 m".
                    val distanceText = if (Locale.getDefault().isO3Country.equals(
                            Locale.US.isO3Country, ignoreCase = true)) {
                        "${(distance * METER_TO_FEET_RATIO).roundToInt()} ft"
                    } else {
                        "${distance.roundToInt()} m"
                    }
                    // The text is set through a post on the view, not directly from the coroutine.
                    holder.poiDistanceTextView.post {
                        holder.poiDistanceTextView.text = distanceText
                    }
                }
            }

            // Drop status tags (wait time, closed, virtual queue, sorry) that carry a value label
            if (shouldShowRideStatus && preferredTags.isNotEmpty()) {
                val labels = listOf(
                    context.getString(R.string.wait_time),
                    context.getString(R.string.closed),
                    context.getString(R.string.virtual_queue_wait_time_label),
                    context.getString(R.string.sorry)
                )
                // A label matches if it equals a status string as is or after uppercasing with
                // Locale.ROOT; matching tags whose valueLabel is null are kept.
                preferredTags.removeAll { tag ->
                    val isLabelInList = tag.label in labels || tag.label?.uppercase(Locale.ROOT) in labels
                    isLabelInList && tag.valueLabel != null
                }
            }

            if (preferredTags.isNotEmpty()) {
                // Tags and description are shown in turn: once any tag remains, the description is
                // hidden.
                holder.poiDescriptionTextView.visibility = View.GONE
                val displayTags: MutableList<Tag> = ArrayList()

                // Collects at most two tags with non-null labels under 26 characters, skipping
                // longer ones without counting them; e.g. labels of length 30, 10, 5 and 8 give
                // the 10- and 5-character tags.
                var amountMaxLength = 0
                for (tag in preferredTags) {
                    tag.label?.let {
                        if (it.length < 26) {
                            displayTags.add(tag)
                            amountMaxLength += 1
                        }
                    }
                    if (amountMaxLength >= 2) break
                }

                // Only the first tag gets this closed flag; the second tag is always set up with
                // false.
                val isClosed = poiVqWaitTime?.state == QueueingPoiState.CLOSED
                    || poiVqWaitTime?.state == QueueingPoiState.FULL_AND_CLOSED

                if (displayTags.isNotEmpty()) {
                    val tag = displayTags[0]
                    holder.firstCustomTagView.setTagContent(tag, isClosed, false, true)
                    holder.firstCustomTagView.alpha = 1f
                    val label = tag.label

                    val shouldShowSecondTag: Boolean
                    // First case: the first tag is none of the wait-time, virtual-queue wait-time
                    // or active-reservation labels, so it is always shown.
                    if (label != context.getString(R.string.wait_time)
                        && label != context.getString(R.string.virtual_queue_wait_time_label)
                        && label != context.getString(R.string.virtual_queue_active_reservation_label)
                    ) {
                        holder.firstCustomTagView.visibility = View.VISIBLE
                        val statusLabels = listOf(
                            context.getString(R.string.wait_time),
                            context.getString(R.string.closed),
                            context.getString(R.string.virtual_queue_wait_time_label),
                            context.getString(R.string.sorry)
                        )
                        // A second tag follows only if the first label is not a status label,
                        // compared as is or uppercased.
                        shouldShowSecondTag =
                            !(label in statusLabels || label?.uppercase(Locale.ROOT) in statusLabels)
                    } else {
                        // Specific cases where we want to display the VQ Tag Item if In Venue, or Hide it if Off-Venue
                        if (isInVenue) {
                            holder.firstCustomTagView.visibility = View.VISIBLE
                        } else {
                            holder.firstCustomTagView.visibility = View.GONE
                        }
                        // Here the label is one of the three excluded labels, so a second tag is
                        // allowed only when it is the virtual-queue wait-time label.
                        shouldShowSecondTag = label != context.getString(R.string.wait_time)
                            && label != context.getString(R.string.virtual_queue_active_reservation_label)
                        // An active reservation shows its tag and the reservation title even when
                        // off venue.
                        if (label == context.getString(R.string.virtual_queue_active_reservation_label)) {
                            holder.firstCustomTagView.visibility = View.VISIBLE
                            holder.poiActiveReservationTitle.visibility = View.VISIBLE
                        }
                    }

                    if (displayTags.size > 1 && shouldShowSecondTag) {
                        val second_tag = displayTags[1]
                        holder.secondCustomTagView.setTagContent(second_tag, false, false, true)
                        // The lazy is read as soon as it is created, so this is a plain
                        // comparison; a null label counts as not matching.
                        if (lazy { label?.equals(context.getString(R.string.wait_time)) }.value != true) {
                            holder.secondCustomTagView.visibility = View.VISIBLE
                        } else {
                            if (isInVenue) {
                                holder.firstCustomTagView.visibility = View.VISIBLE
                            } else {
                                holder.firstCustomTagView.visibility = View.GONE
                            }
                        }
                    } else {
                        holder.secondCustomTagView.visibility = View.GONE
                    }
                } else {
                    holder.firstCustomTagView.visibility = View.GONE
                    holder.secondCustomTagView.visibility = View.GONE
                }
            } else {
                // TextUtils.isEmpty is true for both null and "", and the text is cleared so a
                // reused row shows nothing old.
                if (!TextUtils.isEmpty(poi.description)) {
                    holder.poiDescriptionTextView.visibility = View.VISIBLE
                    holder.poiDescriptionTextView.text = poi.description
                } else {
                    holder.poiDescriptionTextView.visibility = View.GONE
                    holder.poiDescriptionTextView.text = ""
                }

                holder.firstCustomTagView.visibility = View.GONE
                holder.secondCustomTagView.visibility = View.GONE
            }
            // The listener captures the POI bound at this position.
            holder.itemView.setOnClickListener { listener.poiItemSelected(poi) }
        }
    }

    override fun getItemCount(): Int {
        return pois.size
    }

    /**
     * The park-open flag is stored even when the info is null, but only non-null info updates the
     * map, tags the POIs and refreshes the list.
     */
    fun setVirtualQueueWaitTime(
        virtualQueuePoiWaitTimesLiveData: QueueingPoiInfo?,
        isParkSystemOpen: Boolean
    ) {
        this.isParkSystemOpen = isParkSystemOpen
        if (virtualQueuePoiWaitTimesLiveData != null) {
            // Keyed by POI id; onBindViewHolder reads it to decide whether the first tag shows as
            // closed.
            this.queueingMap = virtualQueuePoiWaitTimesLiveData.te2PoiIdMap
            pois.forEach { poi ->
                poi.addVQWaitTimeOnTags(
                    queueingMap?.get(poi.id),
                    StringsResources(
                        context?.getString(
                            R.string
                                .virtual_queue_wait_time_label
                        ),
                        context?.getString(
                            R.string
                                .virtual_queue_queue_is_full_label
                        ),
                        context?.getString(
                            R.string
                                .virtual_queue_wait_time_value_label
                        )
                    )
                )
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Tagging runs before the list is stored, and isSearchActivated is passed on as
     * replaceAtIndex.
     */
    fun setActiveReservations(mapReservation: List<Pair<String, QueueingReservation>>?, isSearchActivated: Boolean = false) {
        showActiveReservation(mapReservation, isSearchActivated)
        this.mapReservation = mapReservation
        notifyDataSetChanged()
    }

    /**
     * Every call first strips all active-reservation tags, so calling it again does not stack
     * them; with a null list only that stripping happens and the order stays the same.
     */
    private fun showActiveReservation(reservationList: List<Pair<String, QueueingReservation>>?, replaceAtIndex: Boolean = false) {
        val activeTag = context?.getString(R.string.virtual_queue_active_reservation_label)
        clearReservations()
        reservationList?.let { reservations ->
            val poiList = pois.toMutableList()
            val noPoiReservations = mutableListOf<Poi>()
            reservations.forEach { pair ->
                val poiFound = pois.indexOfFirst { pair.first == it.id }
                if (poiFound >= 0) {
                    val poi = poiList[poiFound]
                    // The new tag carries the active-reservation label and the reservation's enter
                    // time, use-by time and cancelable flag.
                    poi.tags.add(
                        Tag(
                            null,
                            activeTag,
                            null,
                            pair.second.enterTime,
                            "-1",
                            true,
                            null,
                            null,
                            null,
                            pair.second.useByTime,
                            pair.second.cancelable
                        )
                    )
                    // Keep the reserved POI at its index, or collect it to move it to the top
                    if (replaceAtIndex) {
                        poiList[poiFound] = poi
                    } else {
                        noPoiReservations.add(poi)
                    }
                }
            }

            // Move the collected reserved POIs to the top of the list
            if (noPoiReservations.isNotEmpty()) {
                // Collected POIs are removed by id, then put back one at a time at index 0, so the
                // last one collected ends up first; reservations for A and then B give [B, A,
                // rest].
                poiList.removeAll {
                    noPoiReservations.map { poi -> poi.id }.contains(it.id)
                }
                // Loops once per reservation, which is at least the number collected; once the
                // collected list is empty, firstOrNull returns null and the step does nothing.
                reservations.forEach { _ ->
                    val poi = noPoiReservations.firstOrNull()
                    poi?.let {
                        poiList.add(0, it)
                        noPoiReservations.removeAt(0)
                    }
                }
            }
            pois = poiList
        }
    }

    private fun clearReservations() {
        // Matches by label alone, so a tag with the same label from any other source is removed
        // too.
        val activeTag = context?.getString(R.string.virtual_queue_active_reservation_label)
        pois.forEach { poi ->
            poi.tags.removeAll { it.label == activeTag}
        }
    }

    /**
     * Coroutines started by this adapter resume on the main thread and belong to job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * The view type equals the position, so RecyclerView reuses a holder only for rows at the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the layout again.
     */
    class PoiViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var poiIconImageView: ImageView = view.findViewById(R.id.poi_icon_image_view)

        var poiTitleTextView: TextView = view.findViewById(R.id.poi_title_text_view)

        var poiDescriptionTextView: TextView = view.findViewById(R.id.poi_details_description_text_view)

        var poiDistanceTextView: TextView = view.findViewById(R.id.poi_distance)

        var firstCustomTagView: CustomTagView = view.findViewById(R.id.poi_first_custom_tag_view)

        val walkingTimeTextView: TextView = view.findViewById(R.id.walking_man_with_walk_time)

        var secondCustomTagView: CustomTagView = view.findViewById(R.id.poi_second_custom_tag_view)

        val poiActiveReservationTitle: TextView = view.findViewById(R.id.poi_active_reservation_title)
    }

    companion object {
        /**
         * Feet per meter, used for the US distance display.
         */
        const val METER_TO_FEET_RATIO = 3.28084
    }

    /**
     * Suspend lookup set by the caller and called during binding only when in venue; a null result
     * shows no new distance.
     */
    var distanceProvider: (suspend (Poi) -> Double?)? = null
}
