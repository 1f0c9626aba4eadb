/*
 * Holds the data classes that HomeRepository's Moshi converter fills from the server's JSON. Every
 * field except a lift or trail name has a default, so missing keys leave nulls or empty lists.
 */
package te2.io.home.model

/**
 * A ski resort's conditions: lift and trail counts and lists, the current snow and weather, and the
 * next 24 hours' forecast. Counts and measures are null where the resort reports none.
 */
data class MountainConditions(
    val totalLifts: Int? = null,
    val liftsOpen: Int? = null,
    val totalTrails: Int? = null,
    val trailsOpen: Int? = null,
    val currentConditions: CurrentConditions? = null,
    val oneDayForecast: Forecast? = null,
    val lifts: List<LiftTrail> = emptyList(),
    val trails: List<LiftTrail> = emptyList()
) {
    /**
     * Base depth comes as a maximum and a minimum, each a Depth in both units.
     */
    data class CurrentConditions(
        val currentTemp: Temperature? = null,
        val avgBaseDepthMax: Depth? = null,
        val avgBaseDepthMin: Depth? = null,
        val wind: Wind? = null
    )

    /**
     * Both units arrive as separate nullable values, and nothing here converts one into the other,
     * so either can be null while the other is set.
     */
    data class Temperature(val celsius: Float? = null, val fahrenheit: Float? = null)

    data class Depth(val centimeters: Float? = null, val inches: Float? = null)

    data class Forecast(val snowFall: Depth? = null)

    /** One lift or trail and whether it is open. */
    data class LiftTrail(val name: String, val isOpen: Boolean = false)
}
