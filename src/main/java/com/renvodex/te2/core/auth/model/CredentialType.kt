/*
 * Renaming a constant changes the value the service receives.
 */
package com.renvodex.te2.core.auth.model

/**
 * The kind of credential sent to the identity service; sent by name.
 */
enum class CredentialType {
    ANONYMOUS,
    REFRESH_TOKEN,
    CREDENTIAL,
    FACEBOOK,
    FEDERATED
}
