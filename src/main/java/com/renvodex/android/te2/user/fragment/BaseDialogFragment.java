/*
 * Dialog fragments that extend this get their controller, layout provider and analytics manager on
 * attach, when the module component's inject(BaseDialogFragment) calls the public setters. These
 * fields are null until onAttach has run, so they cannot be used in a constructor or before the
 * fragment is attached.
 */
package com.renvodex.android.te2.user.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.renvodex.android.te2.user.UserModule;
import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;

/**
 * Base of the user module's dialog fragments: injected controller, layout provider and analytics.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected UserModuleController userModuleController;
    protected UserLayoutProvider userLayoutProvider;
    protected AnalyticsManager analyticsManager;

    public void setUserModuleController(UserModuleController userModuleController) {
        this.userModuleController = userModuleController;
    }

    public void setUserLayoutProvider(UserLayoutProvider userLayoutProvider) {
        this.userLayoutProvider = userLayoutProvider;
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Injection repeats on every attach, replacing the fields with whatever the component
        // supplies.
        UserModule.getInstance().getUserComponent().inject(this);
    }
}
