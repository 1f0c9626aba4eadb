/*
 * Builds the look of a ticket view and the list of labelled detail rows shown for a ticket.
 * setTicketStyle takes a per-type style from getTicketUIConfig, loads the product icon through
 * Glide with the type's drawable as the error image, and tints the container with the product
 * colour, the type's default colour, or a dark highlight for expired tickets. getDetailItems
 * checks ticket fields in a fixed order and adds a DetailItem for each field that passes its
 * check. Validity and purchase dates are parsed from one source pattern and shown in a
 * locale-aware form. The object keeps no state between calls; it holds only constants.
 */
package io.te2.tickets.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.zxing.BarcodeFormat
import com.renvodex.te2.core.glide.GlideApp
import com.renvodex.te2.core.tickets.entity.Te2Ticket
import com.renvodex.te2.core.tickets.entity.Te2ValidityWindow
import com.renvodex.te2.core.util.TE2ImageService

import io.te2.tickets.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object TicketDisplayUtil {
    private const val TAG = "TicketDisplayUtil"

    /**
     * Pattern that incoming validity and purchase date strings must match; a string that fails to
     * parse is shown unchanged.
     */
    private const val SOURCE_DATA_LOCAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /**
     * These are skeletons passed to getBestDateTimePattern rather than final patterns, so field
     * order and punctuation follow the default locale.
     */
    private const val DATE_FORMAT = "EEE',' MMM d yyyy"
    private const val DATE_TIME_FORMAT = "EEE',' MMM d yyyy HH:mm:ss"

    /**
     * Holds the resource ids and barcode format for one ticket type. The zero icon and colour
     * defaults are replaced in every branch of getTicketUIConfig.
     */
    class TicketViewUIConfig {
        var ticketIcon = 0
        var ticketColor = 0
        var ticketSmallShape = R.drawable.ticket_small_asset
        var ticketLargeShape = R.drawable.ticket_large_asset
        var ticketBarcodeType = BarcodeFormat.CODE_128
    }

    private fun getTicketUIConfig(ticketType: String): TicketViewUIConfig {
        val config = TicketViewUIConfig()
        // Matching uses Locale.ROOT, so "pass" matches "PASS" whatever the device locale is. A
        // null type reaches this as "" and, like any unknown type, takes the else branch with
        // colorTicketOther.
        when (ticketType.toUpperCase(Locale.ROOT)) {
            "ADMISSION" -> {
                config.apply {
                    ticketIcon = R.drawable.ic_balloon
                    ticketColor = R.color.colorTicketAdmission
                    ticketSmallShape = R.drawable.ticket_small_asset
                    ticketLargeShape = R.drawable.ticket_large_asset
                    ticketBarcodeType = BarcodeFormat.ITF
                }
            }
            "PASS" -> {
                config.apply {
                    ticketIcon = R.drawable.ic_balloon
                    ticketColor = R.color.colorTicketSeason
                    ticketSmallShape = R.drawable.pass_rectangle
                    ticketLargeShape = R.drawable.pass_rectangle
                    ticketBarcodeType = BarcodeFormat.ITF
                }
            }
            "QUEUEING" -> {
                config.apply {
                    ticketIcon = R.drawable.ic_loqueue_24
                    ticketColor = R.color.colorTicketQueueing
                    ticketSmallShape = R.drawable.ticket_small_asset
                    ticketLargeShape = R.drawable.ticket_large_asset
                    ticketBarcodeType = BarcodeFormat.ITF
                }
            }
            else -> {
                config.apply {
                    ticketIcon = R.drawable.ic_balloon
                    ticketColor = R.color.colorTicketOther
                    ticketSmallShape = R.drawable.ticket_small_asset
                    ticketLargeShape = R.drawable.ticket_large_asset
                    ticketBarcodeType = BarcodeFormat.ITF
                }
            }
        }

        return config
    }

    private fun getTicketIcon(ticket: Te2Ticket): String? {
        // the last image keyed "icon" wins
        var ticketIconImage: TE2ImageService.Image? = null
        ticket.productDetails?.let {
            for (image in it.images) {
                if (image.key == "icon") {
                    ticketIconImage = TE2ImageService.Image(image.src, image.width, image.height)
                }
            }
        }

        // The image stays null when there are no product details or no image keyed "icon".
        // setTicketStyle gives Glide an error drawable to show when the load fails.
        return TE2ImageService.fetchImageUrl(ticketIconImage)
    }

    /**
     * Expects the views to belong to one ticket row or card. The large or small shape is chosen by
     * isLarge, and the title and icon share the colour from getTicketTextColor.
     */
    fun setTicketStyle(context: Context, ticket: Te2Ticket, container: View, imageView: ImageView, isLarge: Boolean, titleTextView: TextView) {
        val ticketViewUIConfig = getTicketUIConfig(ticket.productDetails?.ticketType ?: "")

        // mutate gives this view its own drawable state, so changes to it do not reach other users
        // of the same resource.
        val ticketIcon = ContextCompat.getDrawable(context, ticketViewUIConfig.ticketIcon)?.mutate()
        val textColor = getTextColorInt(context, ticket)

        val ticketIconUrl = getTicketIcon(ticket)

        imageView.setColorFilter(textColor)
        GlideApp.with(context).load(ticketIconUrl).error(ticketIcon).into(imageView)

        val ticketColor = ticket.productDetails?.content?.ticketColor

        if (isLarge) {
            container.background = ContextCompat.getDrawable(context, ticketViewUIConfig.ticketLargeShape)
        } else {
            container.background = ContextCompat.getDrawable(context, ticketViewUIConfig.ticketSmallShape)
        }

        // Colour priority: a parseable product colour string, then the type's default. An expired
        // state overrides both.
        var color = ticketColorStringToColorInt(context, ticketColor, ticketViewUIConfig)

        if (ticket.ticketState == "EXPIRED") {
            color = ContextCompat.getColor(context, R.color.colorDarkHighlight)
        }

        titleTextView.setTextColor(textColor)
        val name = ticket.productDetails?.displayName
        // The expired prefix is added only when a name exists. A null name leaves the title empty.
        titleTextView.text = if (ticket.ticketState == "EXPIRED" && name != null) {
            context.getString(R.string.expired_ticket_prepend_text).plus(name)
        } else {
            name
        }
        container.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun getTextColorInt(context: Context, ticket: Te2Ticket): Int {
        // Expired tickets use textPrimary and all other states use white. setTicketStyle uses the
        // same value for the title and the icon filter.
        return ContextCompat.getColor(context, if (ticket.ticketState == "EXPIRED") R.color.textPrimary else R.color.colorWhite)
    }

    private fun ticketColorStringToColorInt(context: Context, color: String?, ticketViewDisplayConfig: TicketViewUIConfig): Int {
        val color: Int =
            when (color?.isBlank() ?: true) {
                true -> {
                    ContextCompat.getColor(context, ticketViewDisplayConfig.ticketColor)
                }
                else -> {
                    try {
                        Color.parseColor(color)
                    } catch (e: IllegalArgumentException) {
                        ContextCompat.getColor(context, ticketViewDisplayConfig.ticketColor)
                    }
                }
            }
        return color
    }

    /**
     * Rows appear in the order of the checks below, so reordering them changes the screen. When
     * requirePhoto is true, the holder name row is left out.
     */
    fun getDetailItems(context: Context, ticket: Te2Ticket, requirePhoto: Boolean): MutableList<DetailItem> {
        val items = mutableListOf<DetailItem>()

        // name
        if (ticket.ticketholderName != null && ticket.ticketholderName != "" && !requirePhoto) {
            val label = context.getString(R.string.guest_name)
            items += DetailItem(label, ticket.ticketholderName!!)
        }

        // dates
        val datesValid = ticket.validity?.let { getDatesValid(it) } ?: ""

        // datesFinalized must be exactly true; null counts as not finalized. isEvent only switches
        // the label between event dates and valid dates.
        if (datesValid.isNotBlank() && ticket.validity?.datesFinalized == true) {
            if (ticket.validity?.isEvent == true) {
                val label = context.getString(R.string.dates_event)
                items += DetailItem(label, datesValid)
            } else {
                val label = context.getString(R.string.dates_valid)
                items += DetailItem(label, datesValid)
            }
        }

        // seating
        if (ticket.extendedData?.hasSeating == true && ticket.extendedData?.seatingText != null) {
            val label = context.getString(R.string.seat_assignment)
            items += DetailItem(label, ticket.extendedData?.seatingText!!)
        }

        // instructions
        if (ticket.productDetails?.content?.instructions?.isNotEmpty() == true) {
            val label = context.getString(R.string.ticket_instructions)
            val value = ticket.productDetails?.content?.instructions ?: ""
            items += DetailItem(label, value)
        }

        // terms
        if (ticket.productDetails?.content?.terms?.isNotEmpty() == true) {
            val label = context.getString(R.string.ticket_terms)
            val value = ticket.productDetails?.content?.terms ?: ""
            items += DetailItem(label, value)
        }

        // ticket id
        if (ticket.ticketId.isNotBlank()) {
            val label = context.getString(R.string.ticket_id_number)
            items += DetailItem(label, ticket.ticketId)
        }

        // description
        if (ticket.productDetails?.content?.description?.isNotBlank() == true) {
            val label = context.getString(R.string.description)
            val value = ticket.productDetails?.content?.description ?: ""
            items += DetailItem(label, value)
        }

        // purchase day
        getPurchaseDate(ticket.purchaseDate).let {
            if (it.isNotBlank()) {
                val label = context.getString(R.string.purchase_date)
                items += DetailItem(label, it)
            }
        }

        // order id
        if (!(ticket.productDetails?.id.isNullOrBlank())) {
            val label = context.getString(R.string.order_id_number)
            items += DetailItem(label, ticket.orderId)

        }

        return items
    }

    /**
     * Both ends must format to non-blank text, otherwise "" is returned and the dates row is
     * dropped. When start and end format to the same day, only the start is shown. Events always
     * show only the start, with its time of day.
     */
    private fun getDatesValid(dates: Te2ValidityWindow): String {
        val isEvent = dates.isEvent ?: false

        val startDateString = dates.startDateTime?.let { convertToDisplayFormat(it, isEvent) } ?: ""
        val endDateString = dates.endDateTime?.let { convertToDisplayFormat(it, isEvent) } ?: ""

        return if (startDateString.isNotBlank() && endDateString.isNotBlank()) {
            if (startDateString != endDateString && !isEvent) {
                startDateString.plus(" - ").plus(endDateString)
            } else {
                startDateString
            }
        } else {
            ""
        }
    }

    /**
     * An empty purchase date yields "", and getDetailItems then skips the row.
     */
    private fun getPurchaseDate(date: String): String {
        return if (date.isNotEmpty()) {
            convertToDisplayFormat(date)
        } else {
            ""
        }
    } // isEvent false -> date display only

    /**
     * When isEvent is true, the output includes the time of day; otherwise it shows only the date.
     * A new SimpleDateFormat is built on each call.
     */
    private fun convertToDisplayFormat(date: String, isEvent: Boolean = false): String {
        try {
            val sourceDateFormat = SimpleDateFormat(SOURCE_DATA_LOCAL_DATE_FORMAT, Locale.getDefault())
            val dateObject = sourceDateFormat.parse(date)

            return if (isEvent) {
                val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_TIME_FORMAT)
                SimpleDateFormat(pattern, Locale.getDefault()).format(dateObject)
            } else {
                val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), DATE_FORMAT)
                SimpleDateFormat(pattern, Locale.getDefault()).format(dateObject)
            }
        } catch (e: ParseException) {
            return date
        }
    }

    /**
     * One labelled row in the detail list, with the label already resolved from string resources.
     */
    data class DetailItem(val label: String, val displayValue: String)
}
