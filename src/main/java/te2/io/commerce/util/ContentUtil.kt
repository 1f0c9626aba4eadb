/*
 * Wraps links ending in ".pdf", in any letter case, in an embedded document-viewer URL and returns
 * other links unchanged.
 */
package te2.io.commerce.util

import java.util.Locale

object ContentUtil {

    private const val PDF_VIEWER_BASE_URL = "https://docs.google.com/gview?embedded=true&url="

    fun createPdfUrl(link: String): String {
        return PDF_VIEWER_BASE_URL + link
    }

    fun checkAndCreatePdfUrl(link: String): String {
        return if (link.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
            createPdfUrl(link)
        } else {
            link
        }
    }
}
