/*
 * Stand-in for the app server's preference paths (see StubServer), keeping each user's tags:
 * - GET app/customers/{id}/screen-flows/{flowKey} and app/venues/{id}/screen-flows/{flowKey}: the flow
 *   document (the data file at that path) with each tag's "userTags" filled from the bearer's stored
 *   tags of the same tag key and venue (the tag definition's venueId; none for brand level tags).
 * - POST app/customers/{id}/user-tags: a list of {tagKey, tagValue, venueId}; for every tag key and
 *   venue posted, the bearer's tags are replaced by the posted values (a null value leaves none); 204.
 * The bearer is the user of the X-token header (Accounts); tags are stored at app/user-tags/{uuid}.
 * An unknown token gets 401, a flow with no data file 404.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

fun StubServer.preferencesRoutes() {

    fun bearer(request: StubServer.Request): String? =
        accounts.token(request.headers["x-token"]?.removePrefix("Bearer "))?.takeIf { it.optString("kind") == "access" }?.optString("uuid")

    fun unauthorized() = StubServer.Reply(401, JSONObject().put("status", 401).put("message", "No user token").toString())

    fun storedTags(uuid: String): List<JSONObject> =
        read("app/user-tags/$uuid")?.let { JSONArray(it) }?.let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
            ?: emptyList()

    fun sameTag(tag: JSONObject, key: String, venueId: String) =
        tag.optString("tagKey") == key && tag.optString("venueId", "") == venueId

    route("GET", "/app/(customers|venues)/[^/]+/screen-flows/[^/]+") { request ->
        val uuid = bearer(request) ?: return@route unauthorized()
        val flow = read(request.path)?.let { JSONObject(it) }
            ?: return@route StubServer.Reply(404, JSONObject().put("message", "No screen flow at ${request.path}").toString())
        val tags = storedTags(uuid)
        val screens = flow.optJSONArray("screens") ?: JSONArray()
        for (i in 0 until screens.length()) {
            val screenTags = screens.getJSONObject(i).optJSONArray("tags") ?: continue
            for (j in 0 until screenTags.length()) {
                val screenTag = screenTags.getJSONObject(j)
                val venueId = screenTag.optJSONObject("tagDefinition")?.optString("venueId", "") ?: ""
                val userTags = JSONArray()
                tags.filter { sameTag(it, screenTag.getString("tagDefinitionKey"), venueId) }
                    .forEach { userTags.put(JSONObject().put("tagKey", it.getString("tagKey")).put("tagValue", it.getString("tagValue"))) }
                screenTag.put("userTags", userTags)
            }
        }
        StubServer.Reply(200, flow.toString())
    }

    route("POST", "/app/customers/[^/]+/user-tags") { request ->
        val uuid = bearer(request) ?: return@route unauthorized()
        val posted = JSONArray(request.body).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
        synchronized(this) {
            val kept = storedTags(uuid).filter { stored ->
                posted.none { sameTag(stored, it.optString("tagKey"), it.optString("venueId", "")) }
            }
            val tags = JSONArray()
            kept.forEach { tags.put(it) }
            posted.filter { !it.isNull("tagValue") && it.has("tagValue") }.forEach { tags.put(it) }
            write("app/user-tags/$uuid", tags.toString())
        }
        StubServer.Reply(204, "")
    }
}
