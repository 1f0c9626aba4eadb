/*
 * Decides whether another order may be placed. A signed-in user always may; a guest may only when
 * no order is ready for pickup and none is pending.
 */
package te2.io.commerce.viewmodel

import te2.io.commerce.CommerceModule
import te2.io.commerce.CommerceRepository

internal suspend fun getMultipleOrdersSupported(): Boolean {
    if (CommerceModule.authManager.isUserSignedIn) return true
    // The sign-in check comes first, so signed-in users skip both repository queries.
    if (CommerceRepository.isOrderReadyPickUp()) return false
    if (CommerceRepository.isOrderIsPending()) return false
    return true
}
