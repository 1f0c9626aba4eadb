/*
 * title and message default to null, so a bare status answer carries no text to show.
 */
package com.renvodex.te2.core.model

/**
 * A host's answer to a request that it may allow, advise against or deny.
 */
class TransactionResponse(val status: Permission, val title: String? = null, val message: String? = null) {

    enum class Permission {
        ALLOWED,
        ADVISED,
        DENIED
    }
}
