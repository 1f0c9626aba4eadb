/*
 * Casts findViewById's result to the view type the call site expects, searching either a view tree
 * or an activity.
 */
package com.renvodex.te2.core.util;

import android.app.Activity;
import android.view.View;

/**
 * findViewById typed by the caller.
 */
public final class Views {
    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        // A missing id gives null; a wrong type throws at the caller's assignment.
        return (T) root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
