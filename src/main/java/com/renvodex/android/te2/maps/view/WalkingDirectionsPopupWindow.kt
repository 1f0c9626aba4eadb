/*
 * Builds a full-width popup that shows a POI's icon, name and up to two tag views, filled in once
 * when the window is constructed. The init block runs initializeView. It wires the close button,
 * picks the icon source, sets the title, then prunes and filters the POI's preferred tags and
 * decides which tag views show. The pair's Boolean is handed only to the first tag view as its
 * closed flag. Each construction ends by logging a screen view through the view model.
 */
package com.renvodex.android.te2.maps.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.dataprovider.MapsDataProvider
import com.renvodex.android.te2.maps.util.ImageUtils
import com.renvodex.android.te2.maps.util.TagUtil
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag
import io.te2.poi.PoiModuleRepository
import io.te2.poi.PoiModuleViewModel
import io.te2.poi.view.CustomTagView
import java.util.Locale
import io.te2.poi.R as PoiR

/**
 * The popup is sized MATCH_PARENT wide and WRAP_CONTENT tall; contentView must contain every view
 * id looked up below.
 */
class WalkingDirectionsPopupWindow(internal var context: Context, contentView: View, val poiPair: Pair<Poi, Boolean>,
                                   internal var listener: WalkingDirectionsPopupWindowListener?,
                                   internal var mapsDataProvider: MapsDataProvider, internal var poiModuleViewModel: PoiModuleViewModel,
                                   internal val isParkSystemOpen: Boolean) : PopupWindow(contentView,
        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT) {

    /**
     * These unchecked casts throw during construction if an id is missing from contentView or
     * names a view of another type.
     */
    private var closeImageButton = contentView.findViewById<View>(R.id.exit_image_button) as ImageButton
    private var poiIconImageView = contentView.findViewById<View>(R.id.poi_icon_image_view) as ImageView
    private var poiTitleTextView = contentView.findViewById<View>(R.id.poi_title_text_view) as TextView
    private var firstCustomTagView = contentView.findViewById<View>(R.id.poi_first_custom_tag_view) as CustomTagView
    private var secondCustomTagView = contentView.findViewById<View>(R.id.poi_second_custom_tag_view) as CustomTagView

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this must stay
     * below the view lookups or initializeView would see unbound views.
     */
    init {
        initializeView()
    }

    private fun initializeView() {
        // The listener is notified before dismissing; a null listener just skips the callback.
        closeImageButton.setOnClickListener {
            listener?.onPopupWindowClosed()
            dismiss()
        }

        val poi = poiPair.first
        val isClosed = poiPair.second

        // Marker icon drawable, looked up by the marker icon id (empty if there is none)
        val markerIconID = poi.markerIcon?.id ?: ""
        // The second drawable of this pair is force-unwrapped in the sticker and image branches,
        // so it must be non-null whenever either of those branches is taken.
        val brandDrawablePair = mapsDataProvider.loadDrawable(markerIconID)

        // Sticker. If none, check Image. If none check default Park marker
        when {
            // Branch order sets priority: sticker first, then an image with a non-empty URL,
            // otherwise the default marker drawable.
            poi.sticker != null -> {
                ImageUtils.loadRoundedImage(
                        context, poi.sticker!!.image?.url, poiIconImageView,
                        brandDrawablePair.second!!, R.drawable.custom_tag_circle
                )
            }
            poi.image != null && !TextUtils.isEmpty(poi.image!!.url) -> {
                ImageUtils.loadRoundedImage(context, poi.image!!.url, poiIconImageView, brandDrawablePair.second!!,
                        R.drawable.custom_tag_circle)
            }
            else -> {
                if (poi.image?.url.isNullOrEmpty()) {
                    ImageUtils.loadDefaultImage(context, brandDrawablePair, poiIconImageView)
                } else {
                    ImageUtils.loadRoundedImage(
                            context, poi.image?.url, poiIconImageView, brandDrawablePair.second,
                            R.drawable.custom_tag_circle
                    )
                }
            }
        }

        // Title
        poiTitleTextView.text = poi.name

        // Custom Tag labels and icons
        val preferredTags = TagUtil.buildPreferredTags(poi.tags, context, isParkSystemOpen)

        // When ride status is shown, drop wait time status tags that carry a value label
        if (poiModuleViewModel.shouldShowRideStatus()) {
            // Labels are compared both as-is and after Locale.ROOT upper-casing, so a tag label
            // whose upper-case form equals one of these strings also counts.
            val waitTimeStatusTagLabelList = listOf(context.getString(PoiR.string.wait_time),
                    context.getString(PoiR.string.closed),
                    context.getString(PoiR.string.virtual_queue_wait_time_label),
                    context.getString(PoiR.string.sorry)
            )

            // Only tags that also carry a valueLabel are removed; a matching label with a null
            // valueLabel stays.
            preferredTags.removeAll { (it.label in waitTimeStatusTagLabelList || it.label?.toUpperCase(Locale.ROOT) in waitTimeStatusTagLabelList) &&
                    it.valueLabel != null }
        }

        // Only show tags that are at most 25 characters long
        val filteredTags = mutableListOf<Tag>()
        // Only the first two tags are examined, and an over-long one is dropped, not replaced:
        // label lengths 30, 10, 8 leave just the 10-character tag. Tags with a null label are
        // dropped too.
        preferredTags.take(2).forEach {
            val tagCharacterCount: Int? = it.label?.length
            if (tagCharacterCount != null) {
                if (tagCharacterCount < 26) {
                    filteredTags.add(it)
                }
            }
        }

        // If there are tags show them. Otherwise hide tag views
        if (filteredTags.isNotEmpty()) {
            // Assigned exactly once in each branch below, so the compiler accepts the val.
            val showSecondTag: Boolean

            // First tag in list
            val firstTag = filteredTags[0]
            firstCustomTagView.setTagContent(firstTag, isClosed)
            firstCustomTagView.alpha = 1f
            // These labels are matched exactly, with no upper-casing. Such a first tag shows only
            // in venue, except the active reservation label, which is forced visible below.
            if (firstTag.label?.equals(context.getString(PoiR.string.wait_time)) == true || firstTag.label?.equals(context.getString(PoiR.string.virtual_queue_wait_time_label)) == true ||
                    firstTag.label?.equals(context.getString(PoiR.string.virtual_queue_active_reservation_label)) == true) {

                if (!PoiModuleRepository.isInVenue()) {
                    firstCustomTagView.visibility = View.GONE
                } else {
                    firstCustomTagView.visibility = View.VISIBLE
                }
                // A wait time or active reservation first tag hides the second tag; a virtual
                // queue wait time first tag still allows it.
                showSecondTag = firstTag.label != context.getString(PoiR.string.wait_time) &&
                        firstTag.label != context.getString(PoiR.string.virtual_queue_active_reservation_label)
                if (firstTag.label == context.getString(PoiR.string.virtual_queue_active_reservation_label)) {
                    firstCustomTagView.visibility = View.VISIBLE
                }
            } else {
                firstCustomTagView.visibility = View.VISIBLE

                val waitTimeAndClosedAndSorryStringList = listOf(
                        context.getString(PoiR.string.wait_time),
                        context.getString(PoiR.string.closed),
                        context.getString(PoiR.string.sorry),
                        context.getString(PoiR.string.virtual_queue_wait_time_label)
                )
                // Any other first tag hides the second tag when its label, as-is or upper-cased,
                // matches one of these four strings.
                showSecondTag = !(firstTag.label in waitTimeAndClosedAndSorryStringList ||
                        firstTag.label?.toUpperCase(Locale.ROOT) in waitTimeAndClosedAndSorryStringList)
            }

            // Show second tag if a second tag exists and the first tag allows it
            if (filteredTags.size > 1 && showSecondTag) {
                val secondTag = filteredTags[1]
                // Unlike the first tag, the second gets no closed flag.
                secondCustomTagView.setTagContent(secondTag)
                // Enforce visibility on wait time rules
                if (secondTag.label == context.getString(PoiR.string.wait_time)) {
                    // A wait time second tag follows the same in-venue rule as the first tag.
                    if (!PoiModuleRepository.isInVenue()) {
                        secondCustomTagView.visibility = View.GONE
                    } else {
                        secondCustomTagView.visibility = View.VISIBLE
                    }
                } else {
                    secondCustomTagView.visibility = View.VISIBLE
                }
            } else {
                secondCustomTagView.visibility = View.GONE
            }
        } else {
            // With no tag left after filtering, both tag views are hidden.
            firstCustomTagView.visibility = View.GONE
            secondCustomTagView.visibility = View.GONE
        }
        poiModuleViewModel.firebaseAnalyticsScreen("POIWalking")
    }

    /**
     * Implemented by callers to learn that the close button dismissed the popup.
     */
    interface WalkingDirectionsPopupWindowListener {
        fun onPopupWindowClosed()
    }
}
