/*
 * Body of the validations request: the barcode to validate.
 */
package io.te2.tickets.validation

data class ValidateTicketModel(val barcode: String)
