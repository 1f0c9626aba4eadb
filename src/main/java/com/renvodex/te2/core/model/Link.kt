package com.renvodex.te2.core.model

/**
 * A link of the info pages: the subclasses say where it leads (app page, web, phone, email).
 */
open class Link(
        open val id: String? = null,
        open val name: String? = null,
        open val description: String? = null
)
