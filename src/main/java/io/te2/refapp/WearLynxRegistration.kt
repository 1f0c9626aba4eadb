/*
 * Suspendable step that delegates to the application's WearLynx user registration.
 */
package io.te2.refapp

class WearLynxRegistration(private val application: RefApplication) {

    suspend fun run() {
        application.registerUserForWearLynx()
    }
}
