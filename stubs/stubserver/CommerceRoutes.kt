/*
 * Stand-in for the commerce server's ordering rules (not the real service), registered on StubServer
 * under the app's base path: orders are kept per Authorization header, priced from the served menus
 * of their place (product price plus modifier prices, bundle price plus upsell prices, times the
 * quantity), discounted by the discounts a pass barcode was offered for that order (a percent is a fraction, 0.1 takes 10%, as the app shows it), and taxed at the
 * venue's rate (<data>/app/venues/<venue>/tax.json, none when absent). A card token is never paid
 * here (no payment service stands behind it): only NO_TOKEN orders are submitted.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

private val commerceOrders = ConcurrentHashMap<String, JSONObject>()
private val commerceOwners = ConcurrentHashMap<String, String>()
private val offeredDiscounts = ConcurrentHashMap<String, JSONArray>()

fun StubServer.commerceRoutes(venueId: String = "TE2_PARK", base: String = "/app") {
    fun owner(r: StubServer.Request) = r.headers["authorization"].orEmpty()
    fun error(status: Int, message: String) = StubServer.Reply(status, JSONObject().put("message", message).toString())
    fun order(r: StubServer.Request): JSONObject? =
        commerceOrders[r.match.groupValues[1]]?.takeIf { commerceOwners[it.getString("orderId")] == owner(r) }

    fun priced(request: JSONObject, orderId: String, previous: JSONObject?): JSONObject? {
        val placeId = request.getString("placeId")
        val menus = read("$base/venues/$venueId/places/$placeId/menus")?.let { JSONArray(it) } ?: return null
        val products = mutableMapOf<String, JSONObject>()
        val bundles = mutableMapOf<String, JSONObject>()
        var currency = "USD"
        for (i in 0 until menus.length()) {
            val menu = JSONObject(read("$base/venues/$venueId/places/$placeId/menus/${menus.getString(i)}") ?: continue)
            menu.optJSONArray("products")?.let { for (j in 0 until it.length()) it.getJSONObject(j).let { p -> products[p.getString("id")] = p; currency = p.optString("currency", currency) } }
            menu.optJSONArray("bundles")?.let { for (j in 0 until it.length()) it.getJSONObject(j).let { b -> bundles[b.getString("id")] = b } }
        }
        val format = java.text.NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = java.util.Currency.getInstance(currency) }
        val bundleOf = mutableMapOf<String, JSONObject>()
        val bundlesOut = JSONArray()
        val bundleRequests = request.optJSONArray("bundles") ?: JSONArray()
        for (i in 0 until bundleRequests.length()) {
            val b = bundleRequests.getJSONObject(i)
            val menuBundle = bundles[b.getString("bundleId")] ?: return null
            val items = b.optJSONArray("lineItems") ?: JSONArray()
            for (j in 0 until items.length()) bundleOf[items.getString(j)] = menuBundle
            bundlesOut.put(JSONObject().put("bundleId", b.getString("bundleId")).put("bundleLineItemId", b.getString("bundleLineItemId"))
                .put("displayName", menuBundle.optString("displayName")).put("quantity", 1).put("lineItems", items)
                .put("price", menuBundle.optDouble("price", 0.0)).put("displayPrice", format.format(menuBundle.optDouble("price", 0.0))))
        }
        val lines = mutableMapOf<String, Double>()
        val productsOut = JSONArray()
        val productRequests = request.optJSONArray("products") ?: JSONArray()
        for (i in 0 until productRequests.length()) {
            val p = productRequests.getJSONObject(i)
            val menuProduct = products[p.getString("productId")] ?: return null
            val lineItemId = p.optString("lineItemId").ifEmpty { "li-${nextId()}" }
            val bundle = bundleOf[lineItemId]
            val groups = menuProduct.optJSONArray("modifierGroups") ?: JSONArray()
            val modifiersOut = JSONArray()
            var unit = if (bundle != null) upsell(bundle, menuProduct.getString("id")) else menuProduct.optDouble("price", 0.0)
            val modifiers = p.optJSONArray("modifiers") ?: JSONArray()
            for (j in 0 until modifiers.length()) {
                val id = modifiers.getJSONObject(j).getString("modifierId")
                val modifier = findModifier(groups, id) ?: return null
                unit += modifier.optDouble("price", 0.0)
                modifiersOut.put(JSONObject().put("modifierId", id).put("displayName", modifier.optString("displayName"))
                    .put("displayPrice", format.format(modifier.optDouble("price", 0.0))))
            }
            val quantity = p.optInt("quantity", 1)
            lines[lineItemId] = unit * quantity
            productsOut.put(JSONObject().put("lineItemId", lineItemId).put("productId", menuProduct.getString("id")).put("quantity", quantity)
                .put("displayName", menuProduct.optString("displayName")).put("price", unit * quantity).put("displayPrice", format.format(unit * quantity))
                .put("modifiers", modifiersOut).put("specialInstructions", p.optString("specialInstructions").ifEmpty { null })
                .put("images", menuProduct.optJSONArray("images")))
        }
        var subtotal = lines.values.sum()
        for (i in 0 until bundlesOut.length()) subtotal += bundlesOut.getJSONObject(i).getDouble("price")
        val discountsOut = JSONArray()
        val discountRequests = request.optJSONArray("discounts") ?: JSONArray()
        val offered = offeredDiscounts[orderId] ?: JSONArray()
        var discountTotal = 0.0
        for (i in 0 until discountRequests.length()) {
            val d = discountRequests.getJSONObject(i)
            val offer = (0 until offered.length()).map { offered.getJSONObject(it) }.firstOrNull { it.getString("id") == d.getString("id") } ?: continue
            val lineItem = d.optString("lineItemId")
            val base = lines[lineItem] ?: subtotal
            val amount = Math.round(base * offer.optDouble("percent", 0.0) * 100) / 100.0
            discountTotal += amount
            discountsOut.put(JSONObject().put("id", d.getString("id")).put("lineItemId", lineItem).put("type", offer.getString("type"))
                .put("displayName", offer.optString("displayName")).put("displayAmount", format.format(amount))
                .put("lineItems", if (lines.containsKey(lineItem)) JSONArray().put(lineItem) else JSONArray()))
        }
        subtotal -= discountTotal
        val rate = read("$base/venues/$venueId/tax")?.let { JSONObject(it).optDouble("rate", 0.0) } ?: 0.0
        val tax = Math.round(subtotal * rate * 100) / 100.0
        val now = rfc3339(Date())
        return JSONObject().put("orderId", orderId).put("orderStatus", previous?.optString("orderStatus") ?: "CREATED")
            .put("placeId", placeId).put("placeName", request.optString("placeName").ifEmpty { null }).put("currency", currency)
            .put("source", request.optString("source")).put("zone", request.optString("zone").ifEmpty { null })
            .put("specialInstructions", request.optString("specialInstructions").ifEmpty { null })
            .put("products", productsOut).put("bundles", bundlesOut).put("discounts", discountsOut)
            .put("orderSubtotal", subtotal).put("displayOrderSubtotal", format.format(subtotal))
            .put("orderTax", tax).put("displayOrderTax", format.format(tax))
            .put("orderTotal", subtotal + tax).put("displayOrderTotal", format.format(subtotal + tax))
            .put("created", previous?.optString("created") ?: now).put("lastUpdated", now)
    }

    route("POST", "$base/orders") { r ->
        val orderId = "order-${nextId()}"
        val created = priced(JSONObject(r.body), orderId, null) ?: return@route error(422, "Unknown place, product or modifier")
        commerceOrders[orderId] = created
        commerceOwners[orderId] = owner(r)
        StubServer.Reply(200, created.toString())
    }
    route("PUT", "$base/orders/([^/]+)") { r ->
        val previous = order(r) ?: return@route error(404, "No such order")
        if (previous.getString("orderStatus") != "CREATED") return@route error(422, "The order is already submitted")
        val updated = priced(JSONObject(r.body), previous.getString("orderId"), previous) ?: return@route error(422, "Unknown product or modifier")
        commerceOrders[previous.getString("orderId")] = updated
        StubServer.Reply(200, updated.toString())
    }
    route("GET", "$base/orders/([^/]+)/discounts/([^/]+)") { r ->
        val existing = order(r) ?: return@route error(404, "No such order")
        val offer = read("$base/discounts/${r.match.groupValues[2]}")?.let { JSONObject(it) }
            ?: return@route StubServer.Reply(200, JSONObject().put("discounts", JSONArray()).toString())
        offeredDiscounts[existing.getString("orderId")] = offer.optJSONArray("discounts") ?: JSONArray()
        StubServer.Reply(200, offer.toString())
    }
    fun submit(r: StubServer.Request, checkin: Boolean): StubServer.Reply {
        val existing = order(r) ?: return error(404, "No such order")
        if (existing.getString("orderStatus") != "CREATED") return error(422, "The order is already submitted")
        val submit = JSONObject(r.body)
        if (submit.optString("token") != "NO_TOKEN") return error(402, "Payment was not taken")
        existing.put("orderStatus", if (checkin) "RELEASED" else "SUBMITTED").put("customerName", submit.optString("orderName"))
            .put("customerEmail", submit.optString("lastName")).put("externalOrderId", "${existing.getString("orderId").substringAfter('-')}")
            .put("lastUpdated", rfc3339(Date()))
        if (checkin) existing.put("estimatedPrepTime", rfc3339(Date(System.currentTimeMillis() + 10 * 60_000)))
        return StubServer.Reply(200, existing.toString())
    }
    route("POST", "$base/orders/([^/]+)/submit") { submit(it, false) }
    route("POST", "$base/orders/([^/]+)/submit-and-checkin") { submit(it, true) }
    route("POST", "$base/orders/([^/]+)/checkin") { r ->
        val existing = order(r) ?: return@route error(404, "No such order")
        if (existing.getString("orderStatus") != "SUBMITTED") return@route error(422, "Only a submitted order can be checked in")
        existing.put("orderStatus", "RELEASED").put("zone", JSONObject(r.body).optString("zone"))
            .put("estimatedPrepTime", rfc3339(Date(System.currentTimeMillis() + 10 * 60_000))).put("lastUpdated", rfc3339(Date()))
        StubServer.Reply(200, existing.toString())
    }
    route("GET", "$base/orders") { r ->
        val status = r.query["status"] ?: "ALL"
        val list = JSONArray()
        commerceOrders.values.filter { commerceOwners[it.getString("orderId")] == owner(r) && it.getString("orderStatus") != "CREATED" }
            .filter { status == "ALL" || it.getString("orderStatus") == status }
            .sortedByDescending { it.getString("lastUpdated") }.forEach { list.put(it) }
        StubServer.Reply(200, list.toString())
    }
}

private fun upsell(bundle: JSONObject, productId: String): Double {
    val groups = bundle.optJSONArray("productGroups") ?: return 0.0
    for (i in 0 until groups.length()) {
        val products = groups.getJSONObject(i).optJSONArray("products") ?: continue
        for (j in 0 until products.length()) products.getJSONObject(j).takeIf { it.optString("productId") == productId }?.let { return it.optDouble("upsellPrice", 0.0) }
    }
    return 0.0
}

private fun findModifier(groups: JSONArray, id: String): JSONObject? {
    for (i in 0 until groups.length()) {
        val modifiers = groups.getJSONObject(i).optJSONArray("modifiers") ?: continue
        for (j in 0 until modifiers.length()) modifiers.getJSONObject(j).takeIf { it.getString("id") == id }?.let { return it }
    }
    return null
}

private fun rfc3339(date: Date): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)
