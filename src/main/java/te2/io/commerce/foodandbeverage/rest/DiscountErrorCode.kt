/*
 * Maps a discount error's string code onto this enum by exact, case-sensitive name match.
 */
package te2.io.commerce.foodandbeverage.rest

enum class DiscountErrorCode {
    LOCKED, UNKNOWN
}

/**
 * The error's code as an enum; a missing or unknown code gives UNKNOWN.
 */
fun errorCodeEnum(error: ApiOrderDiscountError): DiscountErrorCode =
    DiscountErrorCode.values().firstOrNull { it.name == error.errorCode } ?: DiscountErrorCode.UNKNOWN
