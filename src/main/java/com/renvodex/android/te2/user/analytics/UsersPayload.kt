/*
 * Instances come only from the Builder. A uuid that was never set stays null, and build copies the
 * builder's current value into a new payload.
 */
package com.renvodex.android.te2.user.analytics

/**
 * The payload of a user module analytics event.
 */
class UsersPayload private constructor(val userUuid: String?) {

    class Builder {
        private var userUuid: String? = null

        fun setUserUuid(userUuid: String?): Builder = apply { this.userUuid = userUuid }

        fun build(): UsersPayload = UsersPayload(userUuid)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
