/*
 * Maps the server's pass type strings to constants. fromKey ignores case and matches either the
 * key or the constant name. For example, "waterpark" and "WATER_PARK" both give WATER_PARK, while
 * an unknown or null key gives null.
 */
package biz.te2.seasonpasses.model.enums

/** Kind of season pass, as the server's seasonPassType key names it. */
enum class SeasonType(val key: String) {
    REGULAR("regular"),
    GOLD("gold"),
    PLATINUM("platinum"),
    WATER_PARK("waterpark"),
    PASS1("pass1"),
    PASS2("pass2"),
    PASS3("pass3"),
    PASS4("pass4"),
    PASS5("pass5"),
    PASS6("pass6"),
    PASS7("pass7"),
    PASS8("pass8"),
    PASS9("pass9"),
    PASS10("pass10");

    companion object {
        /** The type whose key or name is [key] (any case), or null. */
        fun fromKey(key: String?): SeasonType? =
            values().firstOrNull { it.key.equals(key, true) || it.name.equals(key, true) }
    }
}
