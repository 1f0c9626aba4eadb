package io.te2.defaults.takeover.model

/**
 * One takeover theme: its id, which the schedules name, and what it changes in the app.
 */
data class TakeoverTheme(
    val id: String,
    val definition: Definition
) {

    /**
     * The swatch names the app theme to apply. Image values are Thumbor-relative URLs.
     */
    data class Definition(
        val navBarLogo: String,
        val swatch: String,
        val animationMeta: AnimationMeta,
        val navigationIcons: List<NavigationIcon>,
        val homeTiles: List<HomeTile>
    ) {

        /**
         * The splash animation: sprite counts and ranges (sizes in pixels, speeds in pixels per
         * frame), its length, the band colour (#AARRGGBB) and direction, and the tagline shown
         * with the logo afterwards.
         */
        data class AnimationMeta(
            val spriteURL: String,
            val postAnimationLogoURL: String,
            val numberOfSprites: Int = 0,
            val spriteMinSize: Int = 0,
            val spriteMaxSize: Int = 0,
            val spriteMinSpeed: Int = 0,
            val spriteMaxSpeed: Int = 0,
            val animationDurationMillis: Int = 0,
            val postAnimationTagline: String? = null,
            val color: String? = null,
            val isFalling: Boolean = false
        )

        /**
         * The icon for the bottom navigation item at position (0 is the first).
         */
        data class NavigationIcon(
            val position: Int,
            val url: String
        )

        /**
         * The image for the home tile at index.
         */
        data class HomeTile(
            val index: Int,
            val url: String
        )
    }
}
