/*
 * Binds one POI to a reused list view holder so it can serve as a peek card on the map fragment.
 * It sets the title and icon, then either up to two tags or the description, and finally a click
 * listener that hands the POI back to the caller. While the user is in the venue, a coroutine tied
 * to the fragment lifecycle fills in a walking-time label. Its Job is stored in the label's view
 * tag, so the next bind of the same holder cancels it first. Every visibility is set on every
 * call, because the holder may still show a previous POI's state.
 */
package com.renvodex.android.te2.maps.mapx

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.renvodex.android.te2.maps.R
import com.renvodex.android.te2.maps.activity.WalkingDirectionsActivity
import com.renvodex.android.te2.maps.poi.MapPoiWrapper
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.model.Image
import com.renvodex.te2.core.model.Poi
import com.renvodex.te2.core.model.Tag
import com.renvodex.te2.core.util.getThemeColorFromAttrId
import io.te2.poi.PoiModuleRepository
import io.te2.poi.PoiModuleViewModel
import io.te2.poi.adapter.PoiListAdapter
import io.te2.poi.util.ImageUtils
import io.te2.poi.util.TagUtil
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import io.te2.poi.R as PoiR

fun MapXFragment.applyPoiToPeek(
        holder: PoiListAdapter.PoiViewHolder,
        mapPoi: MapPoiWrapper,
        isQueueingStateOnHold: Boolean = false,
        isParkSystemOpen: Boolean = false,
        poiSelectedListener: (Poi) -> Unit) {
    val poi = mapPoi.poi
    // If the fragment is no longer attached to an activity, nothing is bound and the holder keeps
    // its old content.
    val activity = this.activity ?: return
    val poiModuleViewModel = ViewModelProviders.of(activity).get(PoiModuleViewModel::class.java)
    val poiDataProvider = poiModuleViewModel.poiDataProvider
    val glide = GlideApp.with(activity)
    // Without a POI image, a blank Image still supplies a no-image content description for the
    // icon.
    val image = poi.image ?: Image().apply { contentDescription = getString(PoiR.string.no_poi_image_content_description) }
    val context = holder.poiIconImageView.context

    // Hidden by default; only an active-reservation first tag shows it again below.
    holder.poiActiveReservationTitle.visibility = View.GONE

    // Reset walking time text view
    with (holder.walkingTimeTextView) {
        visibility = View.VISIBLE
        // Alpha 0 lets the coroutine fade the label in. Cancelling the Job kept in the tag stops
        // an earlier bind from writing into this recycled view.
        alpha = 0f
        setOnClickListener(null)
        (tag as? Job)?.cancel()
    }

    holder.poiTitleTextView.text = poi.name
    holder.poiIconImageView.contentDescription = image.contentDescription
    val markerDrawables = ImageUtils.loadDrawable(context, poi.markerIcon?.id)
    val poiIconPlaceholder = markerDrawables.second
    // When a POI has both a sticker and an image URL, both loads target the same view, and the
    // image request is issued last.
    poi.sticker?.let { sticker ->
        ImageUtils.loadRoundedImage(holder.poiIconImageView, sticker.image?.url, poiIconPlaceholder, poiDataProvider.fetchPlaceholderDrawable())
    }
    poi.image?.url?.let { imageUrl ->
        ImageUtils.loadRoundedImage(holder.poiIconImageView, imageUrl, poiIconPlaceholder, poiDataProvider.fetchPlaceholderDrawable())
    } ?: run {
        ImageUtils.loadDefaultImage(glide, markerDrawables, holder.poiIconImageView)
    }
    // Build preferred tags
    val preferredTags = TagUtil.buildPreferredTags(poi.tags, isParkSystemOpen, holder.itemView.context)
    // Show the walking time to the POI while in venue
    if (PoiModuleRepository.isInVenue()) {
        // The Job is kept in the view tag so the reset step above can cancel it on the next bind.
        holder.walkingTimeTextView.tag = lifecycleScope.launch {
            // With no position the coroutine does nothing, and the label stays visible but fully
            // transparent.
            poi.position?.let { destPosition ->
                with (holder.walkingTimeTextView) {
                    // The fade starts before the walking time is requested, not after the text is
                    // set.
                    val animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).apply {
                        duration = this@with.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                    }
                    animator.start()
                    val walkingTimeMinutes = mapsModuleViewModel.getWalkingTimeMinutes(destPosition)
                    val walkingTimeText: String
                    val walkingTimeTint: Int
                    // A null result is treated as needing a shuttle. That case gets the disabled
                    // colour and no click action. A known time gets accent tint and opens walking
                    // directions.
                    if (walkingTimeMinutes != null) {
                        walkingTimeText = String.format(getString(
                                R.string.walk_time_format_string), walkingTimeMinutes)
                        walkingTimeTint = getThemeColorFromAttrId(activity, R.attr.colorAccent)
                        setOnClickListener {
                            startActivity(WalkingDirectionsActivity.createIntent(context, poi.id, poi))
                            requireActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.stay)
                        }
                    } else {
                        walkingTimeText = getString(R.string.walk_time_requires_shuttle)
                        walkingTimeTint = ContextCompat.getColor(context, R.color.colorDisabled)
                        setOnClickListener(null)
                    }
                    setTextColor(walkingTimeTint)
                    text = walkingTimeText
                    // Only the first non-null compound drawable is tinted.
                    compoundDrawables.firstOrNull { it != null }?.setTint(walkingTimeTint)
                }
            }
        }
    }
    // Either display the tags, if available, or the description text
    if (preferredTags.isNotEmpty()) {
        if (poiModuleViewModel.shouldShowRideStatus()) {
            val queueTagLabels = listOf(
                    context.getString(PoiR.string.wait_time),
                    context.getString(PoiR.string.closed),
                    context.getString(PoiR.string.virtual_queue_wait_time_label),
                    context.getString(PoiR.string.sorry)
            )
            // This drops queue-related tags that carry a value. A label matches either directly or
            // after upper-casing with Locale.ROOT, so a capitalised resource string still matches
            // a mixed-case label.
            preferredTags.removeAll { tag -> (tag.label in queueTagLabels || tag.label?.toUpperCase(Locale.ROOT) in queueTagLabels) && tag.valueLabel != null }
        }
        holder.poiDescriptionTextView.visibility = View.GONE
        // take(2) runs before the filter, so a dropped label is not replaced by a third tag. With
        // label lengths 10, 30 and 5, only the 10-character tag remains. Null labels are also
        // dropped.
        val tags = preferredTags.take(2).filter { it.label?.let { label -> label.length < 26 } ?: false }
        var isDisplayTagGteTwo = true
        val firstTag: Tag? = if (tags.isNotEmpty()) tags[0] else null
        if (firstTag != null) {
            holder.firstCustomTagView.setTagContent(firstTag, isQueueingStateOnHold)
            holder.firstCustomTagView.alpha = 1f
            // For the three queue labels, the first tag shows only in venue, except an active
            // reservation, which always shows along with its title. The second slot stays open
            // only for the virtual queue wait time label. A wait time or active reservation label
            // yields false.
            isDisplayTagGteTwo = when (firstTag.label) {
                context.getString(PoiR.string.wait_time),
                context.getString(PoiR.string.virtual_queue_wait_time_label),
                context.getString(PoiR.string.virtual_queue_active_reservation_label) -> {
                    // show wait time only in venue; an active reservation is always shown
                    holder.firstCustomTagView.visibility = if (PoiModuleRepository.isInVenue()) View.VISIBLE else View.GONE
                    if (firstTag.label == context.getString(PoiR.string.virtual_queue_active_reservation_label)) {
                        holder.firstCustomTagView.visibility = View.VISIBLE
                        holder.poiActiveReservationTitle.visibility = View.VISIBLE
                    }
                    firstTag.label != context.getString(PoiR.string.wait_time) &&
                            firstTag.label != context.getString(PoiR.string.virtual_queue_active_reservation_label)
                }
                else -> {
                    // Any other first tag is always shown. The second slot is blocked if its
                    // label, as is or upper-cased, is a wait time, closed, sorry or virtual queue
                    // label.
                    holder.firstCustomTagView.visibility = View.VISIBLE
                    listOf(
                            context.getString(PoiR.string.wait_time),
                            context.getString(PoiR.string.closed),
                            context.getString(PoiR.string.sorry),
                            context.getString(PoiR.string.virtual_queue_wait_time_label)
                    ).none { firstTag.label == it || firstTag.label?.toUpperCase(Locale.ROOT) == it }
                }
            }
        } else {
            holder.firstCustomTagView.visibility = View.GONE
        }
        if (tags.size > 1 && isDisplayTagGteTwo) {
            val secondTag = tags[1]
            // Unlike the first tag, this one is set without the queue-on-hold flag. A wait time
            // label is shown only in venue.
            holder.secondCustomTagView.setTagContent(secondTag)
            if (secondTag.label?.equals(context.getString(PoiR.string.wait_time)) == true) {
                if (PoiModuleRepository.isInVenue()) {
                    holder.secondCustomTagView.visibility = View.VISIBLE
                } else {
                    holder.secondCustomTagView.visibility = View.GONE
                }
            } else {
                holder.secondCustomTagView.visibility = View.VISIBLE
            }
        } else {
            holder.secondCustomTagView.visibility = View.GONE
        }
    } else {
        // With no usable preferred tags, the card falls back to the description, and an empty or
        // null description hides that view too.
        val description = poi.description
        val isDescriptionVisible = !description.isNullOrEmpty()
        holder.poiDescriptionTextView.apply {
            visibility = if (isDescriptionVisible) View.VISIBLE else View.GONE
            text = if (isDescriptionVisible) poi.description else ""
        }
        holder.firstCustomTagView.visibility = View.GONE
        holder.secondCustomTagView.visibility = View.GONE
    }
    // This replaces any listener from a previous bind, so a click always reports the POI bound
    // last.
    holder.itemView.setOnClickListener {
        poiSelectedListener.invoke(poi)
    }
}
