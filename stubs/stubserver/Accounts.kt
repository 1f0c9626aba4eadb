/*
 * Stand-in for the identity service's account and token store (part of the park's servers, see
 * StubServer). Kept as documents in the server (identity/accounts, identity/tokens), so every route
 * that signs in, creates an account or reads the bearer's user sees the same state.
 * An account is the body of the app's account request ({accountId, credential, credentialType, …})
 * plus the "uuid" the server gives it.
 */
package stubserver

import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class Accounts(private val server: StubServer) {

    /** The stored account whose credential (and accountId, when one is given) match, else null. */
    fun find(credentialType: String, accountId: String?, credential: String?): JSONObject? = synchronized(server) {
        val list = list()
        (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull {
            it.optString("credentialType", CREDENTIAL) == credentialType &&
                    it.optString("credential") == credential &&
                    (accountId == null || it.optString("accountId").equals(accountId, ignoreCase = true))
        }
    }

    /** Stores [account] under a new uuid and returns it; null when its accountId is already taken. */
    fun add(account: JSONObject): JSONObject? = synchronized(server) {
        val list = list()
        val accountId = account.optString("accountId")
        if (accountId.isNotEmpty() && (0 until list.length()).any {
                    list.getJSONObject(it).optString("accountId").equals(accountId, ignoreCase = true) }) {
            return null
        }
        account.put("uuid", UUID.randomUUID().toString())
        list.put(account)
        server.write(ACCOUNTS, list.toString())
        account
    }

    /** New access and refresh tokens for [uuid] (null: an anonymous user), as the token response. */
    fun issueTokens(uuid: String?, signedIn: Boolean): JSONObject = synchronized(server) {
        val user = uuid ?: "anon-" + UUID.randomUUID()
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        val tokens = tokens()
        tokens.put(access, JSONObject().put("uuid", user).put("signedIn", signedIn).put("kind", "access"))
        tokens.put(refresh, JSONObject().put("uuid", user).put("signedIn", signedIn).put("kind", "refresh"))
        server.write(TOKENS, tokens.toString())
        JSONObject().put("accessToken", access).put("refreshToken", refresh).put("uuid", user)
    }

    /** What a token stands for ({uuid, signedIn, kind}), or null for a token the server never gave. */
    fun token(token: String?): JSONObject? = token?.let { tokens().optJSONObject(it) }

    private fun list() = server.read(ACCOUNTS)?.let { JSONArray(it) } ?: JSONArray()

    private fun tokens() = server.read(TOKENS)?.let { JSONObject(it) } ?: JSONObject()

    companion object {
        const val CREDENTIAL = "CREDENTIAL"
        private const val ACCOUNTS = "identity/accounts"
        private const val TOKENS = "identity/tokens"
    }
}

val StubServer.accounts: Accounts
    get() = Accounts(this)
