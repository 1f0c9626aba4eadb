package com.renvodex.android.te2.user.model

/**
 * The signed-in user's profile as the user module keeps it.
 */
data class UserProfile(
        val uuid: String? = null,
        val firstName: String? = null,
        val lastName: String? = null,
        val email: String? = null,
        val birthMonth: Int? = null,
        val birthDayOfMonth: Int? = null,
        val phone: String? = null,
        val dateOfBirth: String? = null,
        val favoriteStoreId: String? = null,
        val emailOptIn: Boolean? = null,
        val credentialType: String? = null
)
