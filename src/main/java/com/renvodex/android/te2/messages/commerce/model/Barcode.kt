/*
 * A barcode as the API sends it: nothing here checks format against Format or validates data.
 */
package com.renvodex.android.te2.messages.commerce.model

/**
 * format holds the name of one of Format (any case).
 */
class Barcode(
        val data: String?,
        val format: String?,
        val label: String?
) {
    enum class Format {
        TEXT, QR, QR_CODE, CODE_128, CODE_39, PDF_417, AZTEC, DATA_MATRIX, EAN_13, UPC_A
    }
}
