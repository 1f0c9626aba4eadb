package io.te2.refapp.multivenue

/**
 * The connectivity snackbar's action on the multi-venue home: it dismisses the bad-connection notice
 * (as ConnectivityDismissedAction does for the venue navigation).
 */
internal fun connectivityRetryAction(activity: MultiVenueHomeActivity): () -> Unit = {
    activity.connectivityViewModel.badConnectivityDismissed()
}
