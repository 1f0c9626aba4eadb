/*
 * Replaces the fragment in an activity's container, with an optional enter animation and an
 * optional back-stack entry.
 */
package io.te2.defaults.util

import androidx.annotation.AnimRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.te2.defaults.R

object FragmentUtil {

    /**
     * Shows fragment in the activity's R.id.container in place of what is there.
     *
     * @param enterAnimation the animation it enters with; 0 for none.
     * @param addToBackStack whether Back returns to the previous fragment.
     */
    fun replaceFragment(activity: FragmentActivity, fragment: Fragment, @AnimRes enterAnimation: Int, addToBackStack: Boolean) {
        activity.supportFragmentManager.beginTransaction().run {
            // Only the enter animation is set. Exit, pop-enter and pop-exit are 0, so those
            // changes have no animation.
            if (enterAnimation != 0) setCustomAnimations(enterAnimation, 0, 0, 0)
            replace(R.id.container, fragment)
            // The back-stack entry is named after the fragment's simple class name.
            if (addToBackStack) addToBackStack(fragment.javaClass.simpleName)
            // commit runs asynchronously, and it throws if called after the activity has saved its
            // state.
            commit()
        }
    }
}
