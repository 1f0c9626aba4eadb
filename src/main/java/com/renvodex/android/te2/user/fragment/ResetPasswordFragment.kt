/*
 * Hosts the reset password form. ResetPasswordViewBinding calls back into this fragment as its
 * presenter, and the fragment forwards the temporary and new passwords to the host activity
 * through Listener. onAttach checks that the host implements Listener, and onDetach clears it, so
 * callbacks after detach do nothing. onViewCreated builds the binding and applies the toolbar
 * configuration from userLayoutProvider.
 */
package com.renvodex.android.te2.user.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.renvodex.android.te2.user.R
import com.renvodex.android.te2.user.util.CommonUtil
import com.renvodex.android.te2.user.view.ResetPasswordViewBinding

/**
 * Encapsulates [ResetPasswordViewBinding].
 **/
class ResetPasswordFragment : BaseSupportFragment(), ResetPasswordViewBinding.Presenter {
    /**
     * Created in onViewCreated. Until then clearTextFields has no effect.
     */
    private var binding: ResetPasswordViewBinding? = null
    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement Listener fails here, with a RuntimeException naming both
        // classes.
        try {
            this.listener = context as Listener
        } catch (e: ClassCastException) {
            throw RuntimeException(
                    "${context.javaClass.name} must implement ${Listener::class.java.name}")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.te2_user_fragment_reset_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding = ResetPasswordViewBinding(view, this)
        val toolbarConfig = userLayoutProvider.getResetPasswordToolbarConfig(activity)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // The host must be an AppCompatActivity, or this cast throws ClassCastException. From here
        // on, the local activity shadows the fragment property used on the line above.
        val activity = activity as AppCompatActivity
        // The toolbar is installed only if the activity has no action bar yet. An existing action
        // bar is kept and gets the configuration instead.
        if (activity.supportActionBar == null) {
            activity.setSupportActionBar(toolbar)
        }
        CommonUtil.applyToolbarConfig(toolbarConfig, activity)
    }

    override fun onResetPasswordFormReady(tempPassword: String, newPassword: String) {
        // Does nothing when no listener is attached.
        listener?.onResetPasswordFormReady(tempPassword, newPassword)
    }

    fun clearTextFields() {
        binding?.clearTextFields()
    }

    // region Callback

    /**
     * Parent Activity must implement this interface to listen for events.
     */
    interface Listener {
        fun onResetPasswordFormReady(tempPassword: String, newPassword: String)
    }

    // endregion

    companion object {
        fun newInstance(): ResetPasswordFragment = ResetPasswordFragment()
    }

    override fun getAnalyticsEventKey(): String? = "resetPassword"
}
