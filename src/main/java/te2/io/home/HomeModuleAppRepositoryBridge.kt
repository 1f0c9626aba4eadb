package te2.io.home

/**
 * App should implement this and provide an instance to [HomeModule.setDataRetriever]; the mountain
 * conditions of a ski resort are fetched with its token.
 */
interface HomeModuleAppRepositoryBridge {
    /** The user's current access token, or null when there is none. */
    suspend fun fetchToken(): String?
}
