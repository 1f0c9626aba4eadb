/*
 * Stand-in for the identity service's user paths (under /identity/users, see StubServer), on the
 * account and token store of Accounts (tokens come from POST identity/auth/token in CoreRoutes):
 * - POST users: creates the account of the app's account request and signs it in (uuid, tokens).
 * - GET/PUT users/me: the bearer's profile (each field as {"value": …}) / changes it.
 * - POST users/otp?accountId: a new one-time code for that account, also written to
 *   identity/otp/<accountId> (what the email would carry).
 * - POST users/validate?accountId: checks the code; signs the account in.
 * - PUT users/password?accountId: with a code, resets the password; without accountId, changes
 *   the bearer's password when existingCredential matches.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject

private const val ACCOUNTS = "identity/accounts"
private val PROFILE_FIELDS = listOf("firstName", "lastName", "email", "birthMonth", "birthDayOfMonth", "phoneNumber",
    "favoriteStoreId", "dateOfBirth", "optInMarketing")

private fun identityError(status: Int, type: String, message: String) =
    StubServer.Reply(status, JSONObject().put("status", status).put("errorType", type).put("message", message).toString())

fun StubServer.identityRoutes() {

    fun accountList() = read(ACCOUNTS)?.let { JSONArray(it) } ?: JSONArray()

    /** Finds the account matching [match], lets [change] edit it and stores the list. */
    fun updateAccount(match: (JSONObject) -> Boolean, change: (JSONObject) -> Unit): JSONObject? = synchronized(this) {
        val list = accountList()
        val account = (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull(match) ?: return null
        change(account)
        write(ACCOUNTS, list.toString())
        account
    }

    fun byAccountId(accountId: String?): (JSONObject) -> Boolean =
        { !accountId.isNullOrEmpty() && it.optString("accountId").equals(accountId, ignoreCase = true) }

    fun bearer(request: StubServer.Request): String? =
        accounts.token(request.headers["x-token"]?.removePrefix("Bearer "))
            ?.takeIf { it.optBoolean("signedIn") && it.optString("kind") == "access" }?.getString("uuid")

    fun signedIn(account: JSONObject) =
        accounts.issueTokens(account.getString("uuid"), true).put("accountId", account.optString("accountId"))

    route("POST", "/identity/users") { request ->
        val account = JSONObject(request.body)
        if (account.optString("accountId").isEmpty() || account.optString("credential").isEmpty()) {
            return@route identityError(400, "INVALID_REQUEST", "An email and a password are required")
        }
        val profile = account.optJSONObject("profile") ?: JSONObject()
        account.put("profile", profile.put("email", account.optString("accountId")))
        val added = accounts.add(account) ?: return@route identityError(409, "ACCOUNT_EXISTS", "An account with this email already exists")
        StubServer.Reply(200, signedIn(added).toString())
    }

    route("GET", "/identity/users/me") { request ->
        val uuid = bearer(request) ?: return@route identityError(401, "UNAUTHORIZED", "Not signed in")
        val account = updateAccount({ it.optString("uuid") == uuid }) {} ?: return@route identityError(404, "NOT_FOUND", "No profile")
        val stored = account.optJSONObject("profile") ?: JSONObject()
        val profile = JSONObject().put("uuid", JSONObject().put("value", uuid))
        PROFILE_FIELDS.filter { stored.has(it) && !stored.isNull(it) }
            .forEach { profile.put(it, JSONObject().put("value", stored.get(it).toString())) }
        StubServer.Reply(200, JSONObject().put("profile", profile)
            .put("credentialType", account.optString("credentialType", Accounts.CREDENTIAL)).toString())
    }

    route("PUT", "/identity/users/me") { request ->
        val uuid = bearer(request) ?: return@route identityError(401, "UNAUTHORIZED", "Not signed in")
        val body = JSONObject(request.body)
        updateAccount({ it.optString("uuid") == uuid }) { account ->
            val profile = account.optJSONObject("profile") ?: JSONObject().also { account.put("profile", it) }
            PROFILE_FIELDS.filter { it != "email" && body.has(it) }.forEach { profile.put(it, body.get(it)) }
        } ?: return@route identityError(404, "NOT_FOUND", "No profile")
        StubServer.Reply(200, "")
    }

    route("POST", "/identity/users/otp") { request ->
        val accountId = request.query["accountId"]
        val code = (100000..999999).random().toString()
        updateAccount(byAccountId(accountId)) { it.put("otp", code) }
            ?: return@route identityError(404, "NOT_FOUND", "No account for this email")
        write("identity/otp/${accountId!!.lowercase()}", JSONObject().put("code", code).toString())
        StubServer.Reply(200, "")
    }

    route("POST", "/identity/users/validate") { request ->
        val otp = JSONObject(request.body).optString("otp")
        val account = updateAccount({ byAccountId(request.query["accountId"])(it) && it.optString("otp") == otp && otp.isNotEmpty() }) {
            it.remove("otp")
        } ?: return@route identityError(400, "INVALID_CODE", "The verification code is not valid")
        StubServer.Reply(200, signedIn(account).toString())
    }

    route("PUT", "/identity/users/password") { request ->
        val body = JSONObject(request.body)
        val newPassword = body.optString("newCredential")
        val accountId = request.query["accountId"]
        if (accountId != null) {
            val otp = body.optString("otp")
            updateAccount({ byAccountId(accountId)(it) && otp.isNotEmpty() && it.optString("otp") == otp }) {
                it.remove("otp")
                it.put("credential", newPassword)
            } ?: return@route identityError(400, "INVALID_CODE", "The verification code is not valid")
        } else {
            val uuid = bearer(request) ?: return@route identityError(401, "UNAUTHORIZED", "Not signed in")
            updateAccount({ it.optString("uuid") == uuid && it.optString("credential") == body.optString("existingCredential") }) {
                it.put("credential", newPassword)
            } ?: return@route identityError(401, "INCORRECT_CREDENTIALS", "The current password is not correct")
        }
        StubServer.Reply(200, "")
    }
}
