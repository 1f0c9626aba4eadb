/*
 * Stand-in for the tickets server's rules (not the real service): the customer's tickets live at
 * /app/tickets ({"tickets": [...]}); tickets that can still be added live in /app/ticket_orders
 * (a list of {orderId, email, tickets}). Listing leaves out the excluded states and other venues;
 * adding by order id + email or registering by barcode moves a known order's tickets into the
 * list; validating checks a barcode the customer holds; deleting removes a ticket.
 * Photo passes: /photopass/photos/<id> keeps the uploaded photo's address.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

fun StubServer.ticketsRoutes() {
    fun tickets(): JSONArray = read("app/tickets")?.let { JSONObject(it).optJSONArray("tickets") } ?: JSONArray()
    fun save(list: JSONArray) = write("app/tickets", JSONObject().put("tickets", list).toString())
    fun orders(): List<JSONObject> = read("app/ticket_orders")?.let { text ->
        JSONArray(text).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    } ?: emptyList()
    fun held(): List<JSONObject> = tickets().let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
    fun addOrder(order: JSONObject) {
        val list = tickets()
        val ids = held().map { it.optString("ticketId") }.toSet()
        val adding = order.getJSONArray("tickets")
        for (i in 0 until adding.length()) {
            if (adding.getJSONObject(i).optString("ticketId") !in ids) list.put(adding.getJSONObject(i))
        }
        save(list)
    }
    fun orderTickets(order: JSONObject) = order.getJSONArray("tickets").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    route("GET", "/app/tickets") { req ->
        val excluded = req.query["excludeStates"].orEmpty().split(',').filter { it.isNotBlank() }.toSet()
        val venues = req.query["venue"].orEmpty().split(',').map { it.removePrefix("venue:") }.filter { it.isNotBlank() }.toSet()
        val shown = JSONArray()
        held().filter { it.optString("ticketState") !in excluded && (venues.isEmpty() || it.optString("venueId") in venues) }
            .forEach { shown.put(it) }
        StubServer.Reply(200, JSONObject().put("tickets", shown).toString())
    }
    route("POST", "/app/tickets") { req ->
        val body = JSONObject(req.body)
        val order = orders().firstOrNull {
            it.optString("orderId") == body.optString("ticketId") && it.optString("email").equals(body.optString("email"), true)
        } ?: return@route StubServer.Reply(404, JSONObject().put("message", "No such order").toString())
        addOrder(order)
        StubServer.Reply(200, "")
    }
    route("POST", "/app/tickets/registrations") { req ->
        val body = JSONObject(req.body)
        val barcode = body.optString("barcode").takeIf { !body.isNull("barcode") && it.isNotBlank() }
        val heldBarcodes = held().map { it.optString("barcode") }.toSet()
        fun reply(state: String, mode: String) =
            StubServer.Reply(200, JSONObject().put("entitlementsState", state).put("processingMode", mode).toString())
        if (barcode != null) {
            if (barcode in heldBarcodes) return@route reply("EXISTS", "PROCESS_EXISTING")
            val order = orders().firstOrNull { o -> orderTickets(o).any { it.optString("barcode") == barcode } }
                ?: return@route reply("INELIGIBLE", "PROCESS_BARCODE")
            if (order.optBoolean("used")) return@route reply("USED", "PROCESS_BARCODE")
            addOrder(JSONObject().put("tickets", JSONArray(orderTickets(order).filter { it.optString("barcode") == barcode })))
            reply("CREATING", "PROCESS_BARCODE")
        } else {
            val order = orders().firstOrNull {
                it.optString("orderId") == body.optString("orderId") && it.optString("email").equals(body.optString("email"), true)
            } ?: return@route StubServer.Reply(404, JSONObject().put("message", "No such order").toString())
            addOrder(order)
            reply("CREATING", "PROCESS_ORDER")
        }
    }
    route("POST", "/app/tickets/validations") { req ->
        val barcode = JSONObject(req.body).optString("barcode")
        if (held().any { it.optString("barcode") == barcode }) StubServer.Reply(200, "{}")
        else StubServer.Reply(404, JSONObject().put("message", "Unknown barcode").toString())
    }
    route("DELETE", "/app/tickets/([^/]+)") { req ->
        val id = req.match.groupValues[1]
        val kept = JSONArray()
        held().filter { it.optString("ticketId") != id }.forEach { kept.put(it) }
        if (kept.length() == tickets().length()) return@route StubServer.Reply(404, "")
        save(kept)
        StubServer.Reply(200, "")
    }
    route("POST", "/photopass/photos/([^/]+)") { req ->
        val id = req.match.groupValues[1]
        val photo = JSONObject().put("url", "http://127.0.0.1:${port}/photopass/images/$id.jpg").toString()
        write("photopass/photos/$id", photo)
        StubServer.Reply(200, photo)
    }
}
