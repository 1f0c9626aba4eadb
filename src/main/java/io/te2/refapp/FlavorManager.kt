/*
 * Works out which client and flavor the running build belongs to from the BuildConfig.FLAVOR
 * string, and holds venue id constants. getClient maps the flavor string to a Client by exact,
 * case-sensitive matching and falls back to TE2, while getFlavor finds the Flavor entry by
 * case-insensitive matching and may return null. The isTarget methods only compare their argument
 * with these lookups, so nothing here holds state and calls can come in any order.
 */
package io.te2.refapp

object FlavorManager {

    fun isTargetClient(target: Client): Boolean {
        // Compares against getClient, which always returns a Client, so an unmatched flavor string
        // makes isTargetClient(Client.TE2) true.
        return target == getClient()
    }

    /**
     * False for every target when BuildConfig.FLAVOR matches no Flavor value.
     */
    fun isTargetFlavor(target: Flavor): Boolean {
        return target == getFlavor()
    }

    fun getClient(): Client {
        // Matches by exact string equality, unlike getFlavor: a build flavor of "LegolandCali"
        // would give getFlavor LEGOLAND_CALI but fall through here to TE2.
        return when (BuildConfig.FLAVOR) {
            Flavor.CF_KBF.value, Flavor.CF_CP.value,
            Flavor.CF_CW.value, Flavor.CF_CGA.value,
            Flavor.CF_CA.value, Flavor.CF_KI.value,
            Flavor.CF_KD.value, Flavor.CF_WOF.value,
            Flavor.CF_VF.value, Flavor.CF_DP.value,
            Flavor.CF_MA.value
            -> Client.CEDARFAIR

            Flavor.LEGOLAND_CALI.value,
            Flavor.LEGOLAND_FLOR.value,
            Flavor.LEGOLAND_WIND.value
            -> Client.MERLIN

            Flavor.VIDANTA.value
            -> Client.VIDANTA

            Flavor.VRTP.value
            -> Client.VRTP

            Flavor.ALT_DVR.value,
            Flavor.ALT_BM.value,
            Flavor.ALT_SB.value,
            Flavor.ALT_MAM.value,
            Flavor.ALT_STR.value,
            Flavor.ALT_SBUSH.value,
            Flavor.ALT_CRM.value,
            Flavor.ALT_WP.value,
            Flavor.ALT_BBM.value
            -> Client.ALTERRA

            Flavor.HAPPYLAND.value,
            Flavor.HAPPYTHEMEPARK.value
            -> Client.TE2

            // A second branch that also yields MERLIN, so MERLIN covers four flavors in all.
            Flavor.ME_WCWARWICKSHIRE.value
            -> Client.MERLIN

            else -> Client.TE2
        }
    }

    /**
     * The Flavor whose value equals BuildConfig.FLAVOR, ignoring case; null when none does.
     */
    private fun getFlavor(): Flavor? {
        // Builds a list from values() on every call and takes the first match in declaration
        // order; all values stay distinct even ignoring case, so at most one entry can match.
        return Flavor.values().toList().firstOrNull { it.value.equals(BuildConfig.FLAVOR, ignoreCase = true) }
    }

    enum class Client(val value: String) {
        CEDARFAIR("cedarfair"),
        MERLIN("merlin"),
        VIDANTA("vidanta"),
        VRTP("vrtp"),
        ALTERRA("alterra"),
        /**
         * Unlike the other Client values, this one is upper-case.
         */
        TE2("TE2"),
    }

    /**
     * Each value is the string compared against BuildConfig.FLAVOR in both getClient and
     * getFlavor, so changing one changes how that build is classified.
     */
    enum class Flavor(val value: String) {
        VIDANTA("vidanta"),
        HAPPYLAND("happyland"),
        HAPPYTHEMEPARK("happyThemePark"),
        LEGOLAND_CALI("legolandCali"),
        LEGOLAND_FLOR("legolandFlorida"),
        LEGOLAND_WIND("legolandWind"),
        CF_KBF("knottsBerry"),
        CF_CP("cedarPoint"),
        CF_CW("canadasWonderland"),
        CF_CGA("greatAmerica"),
        CF_CA("carowinds"),
        CF_KI("kingsIsland"),
        CF_KD("kingsDominion"),
        CF_WOF("worldsOfFun"),
        CF_VF("valleyFair"),
        CF_DP("dorneyPark"),
        CF_MA("michigansAdventure"),
        VRTP("vrtp"),
        ALT_DVR("deerValley"),
        ALT_BM("blueMountain"),
        ALT_SB("steamboat"),
        ME_WCWARWICKSHIRE("warwickCastle"),
        ALT_MAM("mammothMountain"),
        ALT_STR("strattonMountain"),
        ALT_WP("winterpark"),
        ALT_SBUSH("sugarbush"),
        ALT_CRM("crystalMountain"),
        ALT_BBM("bigBearMountain"),
    }

    object VenueIds {
        object ALT {
            const val ALT_DVR = "ALT_DVR"
            const val ALT_BLM = "ALT_BLM"
            const val ALT_SB = "ALT_SB"
            const val ALT_MAM = "ALT_MAM"
            const val ALT_STR = "ALT_STR"
            /**
             * The string differs from the constant name, so compare ids through the constant
             * rather than a name built from it.
             */
            const val ALT_SBUSH = "ALT_SUG"
            const val ALT_CRM = "ALT_CRM"
            const val ALT_WP = "ALT_WP"
            /**
             * ALT_BBM has two venue ids here, while Flavor has a single ALT_BBM entry.
             */
            const val ALT_BBM_SS = "ALT_BBM_SS"
            const val ALT_BBM_BM = "ALT_BBM_BM"
        }

        object GV {
            const val GV_NV = "GV_NV"
            const val GV_RM = "GV_RM"
            const val GV_ACA = "GV_ACA"
            const val GV_PP = "GV_PP"
        }

        object VRTP {
            const val VRTP_PC = "VRTP_PC"
            const val VRTP_WW = "VRTP_WW"
            const val VRTP_MW = "VRTP_MW"
            const val VRTP_SW = "VRTP_SW"
            const val VRTP_AOS = "VRTP_AOS"
        }
    }
}
