/*
 * Singleton-scoped component built from UserModule. It hands out the layout provider and fills the
 * injectable setters of the module's base activities, fragments, view models, controller and
 * module. Each inject overload matches its declared parameter type, so an object passed in is
 * filled only with the members that type declares.
 */
package com.renvodex.android.te2.user.dagger

import com.renvodex.android.te2.user.UserModule
import com.renvodex.android.te2.user.UserModuleController
import com.renvodex.android.te2.user.activity.BaseActivity
import com.renvodex.android.te2.user.base.BaseViewModel
import com.renvodex.android.te2.user.fragment.BaseDialogFragment
import com.renvodex.android.te2.user.fragment.BaseSupportFragment
import com.renvodex.android.te2.user.fragment.ThankYouFragment
import com.renvodex.android.te2.user.provider.UserLayoutProvider
import dagger.Component
import javax.inject.Singleton

/**
 * The user module's component (its implementation is the checked-in DaggerUserComponent).
 */
@Singleton
@Component(modules = [UserModule::class])
interface UserComponent {
    fun getLayoutProvider(): UserLayoutProvider
    fun inject(baseActivity: BaseActivity)
    fun inject(fragment: BaseSupportFragment)
    fun inject(dialogFragment: BaseDialogFragment)
    fun inject(thankYouFragment: ThankYouFragment)
    fun inject(viewModel: BaseViewModel)
    fun inject(baseController: UserModuleController)
    fun inject(module: UserModule)
}
