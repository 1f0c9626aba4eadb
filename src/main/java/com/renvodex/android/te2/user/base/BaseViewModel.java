/*
 * Subclasses read context once the component has called setContext through inject(BaseViewModel);
 * before that it is null.
 */
package com.renvodex.android.te2.user.base;

import android.content.Context;

import androidx.lifecycle.ViewModel;

/**
 * Base of the user module's view models: the module's context, injected.
 */
public abstract class BaseViewModel extends ViewModel {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }
}
