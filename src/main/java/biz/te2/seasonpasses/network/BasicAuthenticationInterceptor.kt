/*
 * Adds a Basic authentication header and an app-user-id header to every request passing through
 * this OkHttp interceptor. The constructor rejects a null or empty user name or password. The
 * encoded credentials are computed on the first request and reused afterwards.
 */
package biz.te2.seasonpasses.network

import android.util.Base64
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Interceptor.Chain
import okhttp3.Response

class BasicAuthenticationInterceptor(
    private val userName: String?,
    private val password: String?,
    private val userId: String
) : Interceptor {

    init {
        require(!userName.isNullOrEmpty() && !password.isNullOrEmpty()) { "Username and Password must not be null." }
    }

    companion object {
        val BASIC = "Basic "
    }

    private var credentials: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Chain): Response {

        val request = chain.request()
        val authenticatedRequest = request.newBuilder()
            .addHeader("Authorization", credentials())
            .addHeader("app-user-id", userId)
            .build()
        return chain.proceed(authenticatedRequest)
    }

    /**
     * Encodes "userName:password" in Base64 with NO_WRAP, which keeps line breaks out of the
     * header value. The result is cached in the field, and "Basic " is prefixed on each call.
     */
    private fun credentials(): String {
        if (credentials == null) {
            val credentialString = "$userName:$password"
            credentials = Base64.encodeToString(credentialString.toByteArray(), Base64.NO_WRAP)
        }
        return BASIC + credentials!!
    }
}
