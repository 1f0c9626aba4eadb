/*
 * Lists three order statuses, with ALL standing apart from the two specific states.
 */
package te2.io.commerce.foodandbeverage.rest

enum class ApiOrderStatus {
    ALL, SUBMITTED, RELEASED
}
