/*
 * Stand-in for the park's queueing server (the vendor queueing SDK's REST paths under /queueing/,
 * listed in stubs/com/solleto/README.md). Not the real service: it keeps in memory, per guest, the
 * queueing session, its reservations, entitlements and purchases, and applies the rules the app's
 * error paths rest on (closed or full rides, one reservation per ride, party size, expired offers).
 * Rides, add-ons, the guest's entitlements and the site's hours and locale come from the data folder:
 * queueing/site.json, queueing/pois.json, queueing/addons.json, queueing/entitlements.json.
 * Error answers carry the app's ReservationErrorCode / BuyResultCode values.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** What the queueing routes keep between calls. Payments stay unpaid unless a test sets [acceptPayments]. */
class QueueingState {
    @Volatile var acceptPayments = false

    internal class Guest(val entitlements: LinkedHashMap<String, JSONObject>) {
        var activeSession: JSONObject? = null
        val ownedAddons = LinkedHashMap<String, JSONObject>()
        val reservations = LinkedHashMap<String, JSONObject>()
        val offers = HashMap<String, JSONObject>()
        val purchases = HashMap<String, JSONArray>()
    }

    internal val guestsByAccessToken = HashMap<String, Guest>()
    internal val guestsBySessionToken = HashMap<String, Guest>()
}

private const val NO_SUCH_ATTRACTION = 4
private const val EXISTING_RESERVATION = 2
private const val INVALID_ARGUMENTS = 8
private const val LINE_CLOSED = 12
private const val RIDE_FULL = 13
private const val CLOSED_INDEFINITELY = 14
private const val NOT_OPERATIONAL = 15
private const val TOO_MANY_GUESTS = 16
private const val NO_SESSION = 18
private const val REQUEST_EXPIRED = 22
private const val SHOP_CLOSED = 161
private const val SOLD_OUT = 162
private const val NO_PENDING_PURCHASE = 10

fun StubServer.queueingRoutes(): QueueingState {
    val state = QueueingState()
    val iso = DateTimeFormatter.ISO_OFFSET_DATE_TIME

    fun error(status: Int, code: Int, message: String) =
        StubServer.Reply(status, JSONObject().put("code", code).put("message", message).toString())

    fun ok(json: Any) = StubServer.Reply(200, json.toString())

    fun site() = JSONObject(read("queueing/site") ?: "{}")
    fun zone(): ZoneId = ZoneId.of(site().optString("timeZone", "UTC"))
    fun now(): ZonedDateTime = ZonedDateTime.now(zone())
    fun pois(): List<JSONObject> = JSONObject(read("queueing/pois") ?: "{}").optJSONArray("pois").objects()
    fun addons(): List<JSONObject> = JSONObject(read("queueing/addons") ?: "{}").optJSONArray("addons").objects()
    fun poi(id: String) = pois().firstOrNull { it.getString("id") == id }
    fun addon(id: String) = addons().firstOrNull { it.getString("id") == id }

    fun dayInfo(): JSONObject {
        val today = LocalDate.now(zone())
        val open = ZonedDateTime.of(today, LocalTime.parse(site().optString("openTime", "00:00")), zone())
        val close = ZonedDateTime.of(today, LocalTime.parse(site().optString("closingTime", "23:59")), zone())
        return JSONObject().put("date", today.toString()).put("openTimeISO8601", open.format(iso))
            .put("closingTimeISO8601", close.format(iso)).put("timeZoneOffset", open.offset.totalSeconds / 60)
    }

    fun guest(request: StubServer.Request): QueueingState.Guest? = synchronized(state) {
        state.guestsBySessionToken[request.headers["authorization"].orEmpty().removePrefix("Bearer ")]
    }

    fun body(request: StubServer.Request) = if (request.body.isBlank()) JSONObject() else JSONObject(request.body)

    route("GET", "/queueing/site") {
        ok(JSONObject().put("dayInfo", dayInfo()).put("localeInfo", site().getJSONObject("localeInfo")))
    }

    // One guest per account access token; each POST gives a new session token for that guest.
    route("POST", "/queueing/session") { request ->
        val accessToken = body(request).optString("accessToken")
        if (accessToken.isEmpty()) return@route error(401, NO_SESSION, "No access token")
        synchronized(state) {
            val guest = state.guestsByAccessToken.getOrPut(accessToken) {
                val owned = JSONObject(read("queueing/entitlements") ?: "{}").optJSONArray("entitlements").objects()
                QueueingState.Guest(LinkedHashMap(owned.associateBy { it.getString("id") }))
            }
            val token = "qs-${nextId()}"
            state.guestsBySessionToken[token] = guest
            ok(
                JSONObject().put("token", token).put("guestId", "guest-" + accessToken.hashCode())
                    .put("deviceId", "").put("siteId", "TE2_PARK").put("locale", request.headers["accept-language"].orEmpty())
                    .put("createdTime", now().format(iso)).put("expiryTime", now().plusDays(1).format(iso))
                    .put("activeSession", guest.activeSession ?: JSONObject.NULL).put("properties", JSONObject())
            )
        }
    }

    route("GET", "/queueing/session") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        guest.activeSession?.let { ok(it) } ?: StubServer.Reply(204, "")
    }

    route("GET", "/queueing/pois/([^/]+)") { request ->
        poi(request.match.groupValues[1])?.let { ok(it) } ?: error(404, NO_SUCH_ATTRACTION, "No such attraction")
    }

    route("GET", "/queueing/pois/([^/]+)/addons") { request ->
        val poiId = request.match.groupValues[1]
        ok(JSONObject().put("addons", JSONArray(addons().filter { it.optJSONArray("poiIds").strings().contains(poiId) })))
    }

    route("POST", "/queueing/addons/price") { request ->
        val addon = addon(body(request).optString("addonId")) ?: return@route error(404, INVALID_ARGUMENTS, "No such add-on")
        ok(JSONObject().put("price", addon.getDouble("price")))
    }

    route("GET", "/queueing/guest/event-info") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        synchronized(state) {
            val queueInfo = JSONObject()
            pois().forEach {
                queueInfo.put(it.getString("id"), JSONObject().put("poiId", it.getString("id")).put("state", it.getString("state"))
                    .put("waitTimeMinutes", it.optDouble("waitTimeMinutes", 0.0)))
            }
            val types = JSONObject()
            guest.entitlements.values.forEach {
                types.put(it.getString("entitlementType"), JSONObject().put("id", it.getString("entitlementType")).put("name", it.getString("entitlementType")))
            }
            ok(
                JSONObject().put("version", 1).put("poiQueueInfoMap", queueInfo).put("entitlementTypeMap", types)
                    .put("entitlementMap", JSONObject(guest.entitlements as Map<*, *>)).put("addOnMap", JSONObject(guest.ownedAddons as Map<*, *>))
                    .put("poiStateChangeEvents", JSONArray()).put("reservationMap", JSONObject(guest.reservations as Map<*, *>))
                    .put("dayInfo", dayInfo()).put("localeInfo", site().getJSONObject("localeInfo"))
                    .put("queueingSession", guest.activeSession ?: JSONObject.NULL)
            )
        }
    }

    // Begins a reservation: checks the ride and the party, then offers it under a confirmation code.
    route("POST", "/queueing/reservations") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        val input = body(request)
        val poi = poi(input.optString("poiId")) ?: return@route error(404, NO_SUCH_ATTRACTION, "No such attraction")
        val guestCount = input.optInt("guestCount", 1)
        synchronized(state) {
            val session = guest.activeSession?.takeIf { it.optBoolean("isActiveAndUsable") }
                ?: return@route error(400, NO_SESSION, "No active session")
            when (poi.getString("state")) {
                "CLOSED", "FULL_AND_CLOSED" -> return@route error(400, LINE_CLOSED, "Line closed")
                "FULL" -> return@route error(400, RIDE_FULL, "Ride full")
                "CLOSED_INDEFINITELY" -> return@route error(400, CLOSED_INDEFINITELY, "Closed")
                "NOT_OPERATIONAL" -> return@route error(400, NOT_OPERATIONAL, "Not operational")
            }
            if (guestCount < 1 || guestCount > session.getInt("guestCount")) return@route error(400, TOO_MANY_GUESTS, "Too many guests")
            if (guest.reservations.values.any { it.getString("poiId") == poi.getString("id") && it.getString("state") in listOf("WAITING", "READY") }) {
                return@route error(409, EXISTING_RESERVATION, "Existing reservation")
            }
            val code = "cc-${nextId()}"
            val ready = now().plusMinutes(poi.optDouble("waitTimeMinutes", 0.0).toLong())
            val offer = JSONObject().put("id", "").put("poiId", poi.getString("id")).put("state", "WAITING")
                .put("authCode", "").put("enterTime", ready.format(iso)).put("useByTime", ready.plusHours(1).format(iso))
                .put("estimatedReadyTime", ready.format(iso)).put("guestCount", guestCount).put("cancelable", true).put("primary", true)
            guest.offers[code] = offer
            ok(JSONObject().put("confirmationCode", code).put("reservation", offer))
        }
    }

    route("POST", "/queueing/reservations/confirm") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        val input = body(request)
        synchronized(state) {
            val offer = guest.offers.remove(input.optString("confirmationCode")) ?: return@route error(410, REQUEST_EXPIRED, "Request expired")
            val id = "r-${nextId()}"
            val enter = ZonedDateTime.parse(offer.getString("enterTime"))
            val reservation = JSONObject(offer.toString()).put("id", id).put("authCode", "A$id")
                .put("guestCount", input.optInt("guestCount", offer.getInt("guestCount")))
                .put("state", if (enter.isAfter(now())) "WAITING" else "READY")
            guest.reservations[id] = reservation
            ok(JSONObject().put("confirmationCode", JSONObject.NULL).put("reservation", reservation))
        }
    }

    route("POST", "/queueing/reservations/viewed") { request ->
        guest(request) ?: return@route error(401, NO_SESSION, "No session")
        ok(JSONObject())
    }

    route("POST", "/queueing/reservations/([^/]+)/cancel") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        synchronized(state) {
            val reservation = guest.reservations[request.match.groupValues[1]]?.takeIf { it.getBoolean("cancelable") }
                ?: return@route error(404, INVALID_ARGUMENTS, "No such reservation")
            reservation.put("state", "CANCELLED")
            ok(JSONObject())
        }
    }

    // Activating usable entitlements opens (or widens) the guest's session: one guest per entitlement,
    // owning the core add-on of the entitlement's type.
    route("POST", "/queueing/entitlements/activate") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        val ids = body(request).optJSONArray("entitlementIds").strings()
        synchronized(state) {
            val usable = ids.mapNotNull { guest.entitlements[it] }.filter { it.getString("state") == "USABLE" }
            if (usable.isEmpty() || usable.size != ids.size) return@route error(400, INVALID_ARGUMENTS, "Entitlements not usable")
            usable.forEach { it.put("state", "USED") }
            val session = guest.activeSession ?: JSONObject().put("sessionId", "s-${nextId()}").put("guestCount", 0)
                .put("isActiveAndUsable", true).put("addonIds", JSONArray())
            session.put("guestCount", session.getInt("guestCount") + usable.size)
            usable.map { it.getString("entitlementType") }.distinct().forEach { type ->
                addons().filter { it.optBoolean("isCoreAddon") && it.optString("type") == type }.forEach { addon ->
                    if (!session.getJSONArray("addonIds").strings().contains(addon.getString("id"))) session.getJSONArray("addonIds").put(addon.getString("id"))
                    guest.ownedAddons[addon.getString("id")] = addon
                }
            }
            guest.activeSession = session
            ok(session)
        }
    }

    route("POST", "/queueing/entitlements/dismiss") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        synchronized(state) {
            body(request).optJSONArray("entitlementIds").strings().forEach { guest.entitlements[it]?.put("state", "DISMISSED") }
        }
        ok(JSONObject())
    }

    route("POST", "/queueing/session/transfer") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        val input = body(request)
        synchronized(state) {
            val session = guest.activeSession ?: return@route error(400, NO_SESSION, "No active session")
            val remaining = input.optInt("guestsRemaining")
            val count = session.getInt("guestCount")
            if (input.optString("destinationAddress").isEmpty() || remaining < 1 || remaining >= count) {
                return@route error(400, INVALID_ARGUMENTS, "Invalid transfer")
            }
            if (!input.optBoolean("testTransfer")) session.put("guestCount", remaining)
            ok(JSONObject().put("guestsTransferred", count - remaining))
        }
    }

    route("POST", "/queueing/purchase/begin") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        if (site().optBoolean("shopClosed")) return@route error(400, SHOP_CLOSED, "Shop closed")
        val items = body(request).optJSONArray("items") ?: JSONArray()
        var pretax = 0.0
        for (item in items.objects()) {
            val addon = addon(item.optString("addonId")) ?: return@route error(400, INVALID_ARGUMENTS, "No such add-on")
            if (addon.optInt("stock") == 0) return@route error(400, SOLD_OUT, "Sold out")
            pretax += addon.getDouble("price") * item.optInt("quantity", 1)
        }
        val tax = Math.round(pretax * site().getJSONObject("localeInfo").optDouble("taxRate", 0.0) * 100) / 100.0
        val purchaseId = "p-${nextId()}"
        synchronized(state) { guest.purchases[purchaseId] = items }
        ok(
            JSONObject().put("purchaseId", purchaseId).put("clientToken", "ct-$purchaseId")
                .put("pretaxAmount", pretax).put("tax", tax).put("amount", pretax + tax)
        )
    }

    // Paid only when payments are accepted (a test's own switch) and a payment token came with it;
    // a paid purchase adds its add-ons to the guest's session.
    route("POST", "/queueing/purchase/done") { request ->
        val guest = guest(request) ?: return@route error(401, NO_SESSION, "No session")
        val input = body(request)
        synchronized(state) {
            val purchaseId = input.optString("purchaseId")
            val items = guest.purchases.remove(purchaseId) ?: return@route error(400, NO_PENDING_PURCHASE, "No pending purchase")
            val paid = state.acceptPayments && input.optString("paymentToken").isNotEmpty()
            if (paid) {
                val session = guest.activeSession ?: JSONObject().put("sessionId", "s-${nextId()}").put("guestCount", 1)
                    .put("isActiveAndUsable", true).put("addonIds", JSONArray())
                items.objects().forEach { item ->
                    val addon = addon(item.getString("addonId")) ?: return@forEach
                    session.getJSONArray("addonIds").put(addon.getString("id"))
                    guest.ownedAddons[addon.getString("id")] = addon
                }
                guest.activeSession = session
            } else {
                guest.purchases[purchaseId] = items
            }
            ok(JSONObject().put("purchaseId", purchaseId).put("paid", paid))
        }
    }
    return state
}

private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else (0 until length()).map { getString(it) }
