/*
 * Stand-in for the park's identity and app servers (see StubServer): the core paths that need rules.
 * - POST identity/auth/token: ANONYMOUS gives new anonymous tokens; REFRESH_TOKEN gives new tokens for
 *   a refresh token the server gave; CREDENTIAL, FACEBOOK and FEDERATED sign in against the stored
 *   accounts (Accounts). A refresh token or credential the server does not know gets 401.
 * - GET app/venues/{id}: the venue document with a Cache-Control max-age (the app keeps it that long).
 * - GET app/venues/{id}/poi-menus?commerce&lang: the venue's menus; both parameters are required.
 * - GET app/venues/{id}/hours: the venue's hours; the data's days are dated in turn so that the last is today.
 * - PUT app/devices: the device's information, stored under app/devices/{appUserId}; 204.
 * - POST app/test-devices: registers a test device, stored under app/test-devices/{appUserId}; the reply is it with
 *   its registration code (a new number).
 * - GET thumbor/unsafe/{width}x{height}/{path}: the image server's path form; the image stored at <data>/{path},
 *   as it is (not resized). The takeover themes (GET takeover, generic) name their images so.
 * Venue modules, display-categories, pois/status and tracker/events are served by
 * StubServer's generic GET and POST (tracker events are kept in the list at app/tracker/events).
 */
package stubserver

import java.time.LocalDate
import org.json.JSONObject

fun StubServer.coreRoutes() {
    route("POST", "/identity/auth/token") { request ->
        val body = JSONObject(request.body.ifEmpty { "{}" })
        val type = body.optString("credentialType", "ANONYMOUS")
        val credential = body.optString("credential").ifEmpty { null }
        when (type) {
            "ANONYMOUS" -> StubServer.Reply(200, accounts.issueTokens(null, false).toString())
            "REFRESH_TOKEN" -> {
                val known = accounts.token(credential)?.takeIf { it.optString("kind") == "refresh" }
                if (known == null) {
                    unauthorized("Refresh token is not valid", "InvalidRefreshToken")
                } else {
                    StubServer.Reply(200, accounts.issueTokens(known.getString("uuid"), known.optBoolean("signedIn")).toString())
                }
            }
            else -> {
                val accountId = body.optString("accountId").ifEmpty { null }
                val account = accounts.find(type, accountId, credential)
                if (account == null) {
                    unauthorized("Account or credential is not valid", "INCORRECT_CREDENTIALS")
                } else {
                    StubServer.Reply(200, accounts.issueTokens(account.getString("uuid"), true).toString())
                }
            }
        }
    }

    route("GET", "/app/venues/[^/]+") { request ->
        read(request.path)?.let { StubServer.Reply(200, it, mapOf("Cache-Control" to "max-age=$VENUE_MAX_AGE_SECONDS")) }
                ?: StubServer.Reply(404, JSONObject().put("message", "No venue at ${request.path}").toString())
    }

    route("GET", "/app/venues/[^/]+/poi-menus") { request ->
        val menus = read(request.path)
        when {
            request.query["commerce"] == null || request.query["lang"].isNullOrEmpty() ->
                StubServer.Reply(400, JSONObject().put("message", "commerce and lang are required").put("status", 400).toString())
            menus == null -> StubServer.Reply(404, JSONObject().put("message", "No menus at ${request.path}").toString())
            else -> StubServer.Reply(200, menus)
        }
    }

    route("GET", "/app/venues/[^/]+/hours") { request ->
        val hours = read(request.path)?.let { JSONObject(it) }
                ?: return@route StubServer.Reply(404, JSONObject().put("message", "No hours at ${request.path}").toString())
        val days = hours.getJSONArray("days")
        for (i in 0 until days.length())
            days.getJSONObject(i).put("date", LocalDate.now().minusDays((days.length() - 1 - i).toLong()).toString())
        StubServer.Reply(200, hours.toString())
    }

    // Thumbor scales the image to the requested width and height, and its URLs may also carry
    // options such as fit-in, crop boxes and filters. This route reads neither the size nor any
    // option, and it takes everything after the size segment as the path of the data file.
    route("GET", "/thumbor/unsafe/\\d+x\\d+/(.+)") { request ->
        val image = dataFile(request.match.groupValues[1])
        if (image == null) StubServer.Reply(404, JSONObject().put("message", "No image at ${request.path}").toString())
        else StubServer.Reply(200, "", mapOf("Content-Type" to "image/" + image.extension), image.readBytes())
    }

    route("PUT", "/app/devices") { request ->
        val device = JSONObject(request.body)
        write("app/devices/" + device.optString("appUserId", "unknown"), device.toString())
        StubServer.Reply(204, "")
    }

    route("POST", "/app/test-devices") { request ->
        val device = JSONObject(request.body).put("registrationCode", nextId().toString())
        write("app/test-devices/" + device.optString("appUserId", "unknown"), device.toString())
        StubServer.Reply(200, device.toString())
    }
}

private const val VENUE_MAX_AGE_SECONDS = 3600

private fun unauthorized(message: String, errorType: String) = StubServer.Reply(401,
        JSONObject().put("message", message).put("status", 401).put("errorType", errorType).toString())
