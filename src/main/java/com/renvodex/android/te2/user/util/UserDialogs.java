/*
 * One UserDialogs instance owns a single reusable progress dialog through showLoading and
 * hideLoading; showError is static and needs no instance.
 */
package com.renvodex.android.te2.user.util;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * The loading spinner and the error message dialog that the user module's base activity and base
 * fragment show.
 */
public final class UserDialogs {

    private ProgressDialog loadingDialog;

    public void showLoading(@NonNull Context context) {
        // Built on the first call with that call's context and reused afterwards, even when a
        // later call passes another context.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            // Back presses cannot close it; only hideLoading does.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Shows the throwable's message with an OK button. */
    @NonNull
    public static AlertDialog showError(@NonNull Context context, @NonNull Throwable throwable) {
        // The null listener makes OK just close the dialog; the shown dialog is returned so the
        // caller can dismiss it.
        return new AlertDialog.Builder(context)
                .setMessage(throwable.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
