/*
 * Maps the server's add-on strings to constants. fromValue ignores case and matches either the
 * wire value or the constant name, so "Buy Now" and "BUY_NOW" both give BUY_NOW.
 */
package biz.te2.seasonpasses.model.enums

/** An add-on offered with a pass, as the server's addOns values name it. */
enum class AddOnType(val value: String) {
    BUY_NOW("buy now"),
    RIDE_NOW("ride now"),
    SOLD_OUT("sold out"),
    UPGRADE("upgrade");

    companion object {
        /** The add-on whose value or name is [value] (any case), or null. */
        fun fromValue(value: String?): AddOnType? =
            values().firstOrNull { it.value.equals(value, true) || it.name.equals(value, true) }
    }
}
