package te2.io.commerce.exception

/**
 * The commerce server answered 422: the order cannot be processed as sent.
 */
class ErrorCode422Exception : Exception("Response code 422")
