/*
 * Holds a web page URL, reassignable later, with optional copy text defaulting to empty.
 */
package te2.io.home.model

class HomeWebViewDetails(
    val copy: String = "",
    var url: String
)
