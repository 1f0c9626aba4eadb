/*
 * Gives callers a GlideRequests for a Context, Activity, Fragment or View by casting what
 * Glide.with returns. The cast holds only while Glide hands out GlideRequests; otherwise each call
 * throws ClassCastException.
 */
package com.renvodex.te2.core.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * The app's entry to Glide (the generated API's GlideApp: Glide.with typed as the app's
 * GlideRequests, which the generated module in stubs/ makes Glide hand out).
 */
public final class GlideApp {
    /**
     * Private so the class is never instantiated; every entry point is static.
     */
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    @NonNull
    public static GlideRequests with(@NonNull Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @NonNull
    public static GlideRequests with(@NonNull View view) {
        return (GlideRequests) Glide.with(view);
    }
}
