/*
 * Mutable holder of the user's identifier, email, names and favourite store id, all nullable.
 */
package com.renvodex.te2.core.model

/**
 * The signed-in user as the app keeps it.
 */
class User {
    var uuid: String? = null
    var email: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var favoriteStoreId: String? = null
}
