/*
 * Base for car finder fragments: each supplies a title resource and can show or hide one
 * non-cancelable loading dialog, created on first use and reused afterwards.
 */
package biz.te2.carfinder.ui

import androidx.fragment.app.Fragment
import com.renvodex.te2.core.view.LoadingDialog

/**
 * Base of the car finder's screens: a title and a progress spinner.
 */
abstract class BaseFragment : Fragment() {

    abstract val title: Int

    private var progress: LoadingDialog? = null

    fun showProgress() {
        // Before the fragment is attached there is no context, so nothing is shown.
        val context = context ?: return
        (progress ?: LoadingDialog(context, canBeCanceled = false).also { progress = it }).show()
    }

    fun hideProgress() {
        progress?.dismiss()
    }
}
