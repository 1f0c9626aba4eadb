/*
 * Enum of the order operations that an ordering window can govern.
 */
package te2.io.commerce.foodandbeverage.rest

/**
 * The orderOperation of an ordering window.
 */
enum class OrderWindowKey {
    CREATE_ORDER, CHECKIN_ORDER
}
