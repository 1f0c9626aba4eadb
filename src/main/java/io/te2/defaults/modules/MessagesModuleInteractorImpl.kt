/*
 * Fetches the Firebase push token asynchronously and hands the outcome to an optional
 * DataCallback.
 */
package io.te2.defaults.modules

import com.google.firebase.iid.FirebaseInstanceId
import com.renvodex.android.te2.messages.dataprovider.MessagesModuleInteractor
import com.renvodex.te2.core.DataCallback

class MessagesModuleInteractorImpl : MessagesModuleInteractor {
    override fun fetchPushToken(callback: DataCallback<String>?) {
        // Reading the result of a failed task throws, so the mapped task fails and the error
        // reaches onError instead of onData.
        FirebaseInstanceId.getInstance().instanceId.continueWith {
            it.result?.token
        }.apply {
            addOnSuccessListener { callback?.onData(it) }
            addOnFailureListener { callback?.onError(it) }
        }
    }

    override fun log(priority: Int, tag: String, message: String) {}

}
