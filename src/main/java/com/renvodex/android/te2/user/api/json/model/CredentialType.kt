/*
 * The three credential kinds that an account request can name.
 */
package com.renvodex.android.te2.user.api.json.model

/**
 * The kind of credential an account is created with.
 */
enum class CredentialType {
    CREDENTIAL,
    FEDERATED,
    FACEBOOK
}
