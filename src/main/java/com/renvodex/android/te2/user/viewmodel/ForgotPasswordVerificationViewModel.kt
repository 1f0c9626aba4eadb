/*
 * Drives a data-bound notification banner on the forgot-password verification screen. A single
 * notificationType state, changed only through the three show and hide methods, is the source for
 * every other bindable getter, which derives its title, message or button visibility on each read.
 * Each change calls updateNotification, which fires change events for all derived properties so
 * bound views read them again.
 */
package com.renvodex.android.te2.user.viewmodel

import android.content.Context
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.renvodex.android.te2.user.BR
import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.viewmodel.ForgotPasswordVerificationViewModel.NotificationType.LEAVE
import com.renvodex.android.te2.user.viewmodel.ForgotPasswordVerificationViewModel.NotificationType.NONE
import com.renvodex.android.te2.user.viewmodel.ForgotPasswordVerificationViewModel.NotificationType.RESEND

/**
 * email is inserted into both the resent notification message and the main message text.
 */
class ForgotPasswordVerificationViewModel(private val context: Context,
                                           private val email: String) : BaseObservable() {
    enum class NotificationType {
        RESEND,
        LEAVE,
        NONE
    }

    @get:Bindable
    var notificationType = NONE
        private set

    fun showResendNotification() {
        notificationType = NotificationType.RESEND
        updateNotification()
    }

    fun showLeaveNotification() {
        notificationType = NotificationType.LEAVE
        updateNotification()
    }

    fun hideNotification() {
        notificationType = NONE
        updateNotification()
    }

    @get:Bindable
    val isShowNotification: Boolean
        get() = notificationType != NONE

    @get:Bindable
    val notificationTitle: String?
        get() = when (notificationType) {
            RESEND -> context.getString(R.string.te2_user_forgot_password_verification_notification_resent_title)
            LEAVE -> context.getString(R.string.te2_user_forgot_password_verification_notification_leave_title)
            NONE -> null
        }

    /**
     * The Yes and No buttons both show only for LEAVE, while the dismiss button shows only for
     * RESEND, so a visible banner has one set or the other.
     */
    @get:Bindable
    val isShowNotificationYes: Boolean
        get() = notificationType == LEAVE

    @get:Bindable
    val isShowNotificationNo: Boolean
        get() = notificationType == LEAVE

    @get:Bindable
    val isShowNotificationDismiss: Boolean
        get() = notificationType == RESEND

    @get:Bindable
    val notificationMessage: String?
        get() = when (notificationType) {
            RESEND -> context.getString(R.string.te2_user_forgot_password_verification_notification_resent_message, email)
            LEAVE -> context.getString(R.string.te2_user_forgot_password_verification_notification_leave_message)
            NONE -> null
        }

    @get:Bindable
    val message: String
        get() = context.getString(R.string.te2_user_forgot_password_verification_message, email)

    /**
     * Property ids follow the getter names with the is prefix dropped, so isShowNotification is
     * announced as BR.showNotification. A new derived getter must be added here, or bound views
     * keep its stale value.
     */
    private fun updateNotification() {
        notifyPropertyChanged(BR.notificationMessage)
        notifyPropertyChanged(BR.notificationTitle)
        notifyPropertyChanged(BR.showNotification)
        notifyPropertyChanged(BR.showNotificationYes)
        notifyPropertyChanged(BR.showNotificationNo)
        notifyPropertyChanged(BR.showNotificationDismiss)
        notifyPropertyChanged(BR.notificationType)
    }

}
