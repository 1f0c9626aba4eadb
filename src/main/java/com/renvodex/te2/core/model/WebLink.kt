/*
 * A Link with a url, plus a check that the url is absolute.
 */
package com.renvodex.te2.core.model

import java.net.URI

/**
 * A link opened as a web page, or in the dialer when the url is a tel: link.
 */
class WebLink(
        override val id: String? = null,
        override val name: String? = null,
        override val description: String? = null,
        val url: String? = null
) : Link(id, name, description)

/**
 * True when the link's url parses as an absolute URI.
 */
fun WebLink.isValidURI(): Boolean = try {
    /**
     * A null url gives false, and "/path" parses but is not absolute.
     */
    url != null && URI(url).isAbsolute
} catch (e: Exception) {
    // Text that cannot be parsed lands here.
    false
}
