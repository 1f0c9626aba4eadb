/*
 * Base fragment for screens that implement BaseView. It turns the view's progress and error
 * callbacks into one shared loading dialog and a one-button alert. It also forwards error and
 * screen-name events to the analytics listener held by the SeasonPassModule singleton.
 * showProgressDialog and hideProgressDialog share the progressDialog field, so each show needs a
 * later hide on the same fragment instance.
 */
package biz.te2.seasonpasses.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import androidx.fragment.app.Fragment;

import biz.te2.seasonpasses.R;
import biz.te2.seasonpasses.SeasonPassModule;
import biz.te2.seasonpasses.custom.interfaces.BackPressFragment;
import biz.te2.seasonpasses.mvp.views.BaseView;

public class BaseFragment extends Fragment implements BaseView, BackPressFragment {
    /**
     * Reused across calls and still points at the last dialog after it is dismissed, so null means
     * no dialog has been created yet.
     */
    protected ProgressDialog progressDialog;

    /**
     * String resource ID for the screen title; the base value is the app name, and subclasses can
     * override it.
     */
    public int getTitle() {
        return R.string.app_name;
    }

    /**
     * True when there is no activity, the activity is finishing, or the fragment is detached or
     * not added, since a dialog needs a live, attached activity.
     */
    protected boolean inDangerZone() {
        if (getActivity() == null
                || getActivity().isFinishing()
                || isDetached()
                || !isAdded()) {
            return true;
        }
        return false;
    }

    protected void showProgressDialog() {
        try {
            // A new dialog is built only when none is showing, so repeated calls show one dialog
            // instead of stacking them.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showDialog(String message) {
        if (!inDangerZone()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.close, null)
                    .setMessage(message)
                    .setTitle(R.string.app_name);
            if (!getActivity().isFinishing()) {
                builder.show();
            }
        }
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        hideProgressDialog();
    }

    @Override
    public void showError(String error) {
        // The error is reported to analytics first, and the dialog is shown only after that call
        // returns.
        SeasonPassModule.Companion.getInstance().getAnalyticsListener().seasonPassSendErrorEvent(error);
        showDialog(error);
    }

    public void sendScreenNameToGA(String screenName) {
        try {
            SeasonPassModule.Companion.getInstance().getAnalyticsListener().seasonPassSendScreenHit(screenName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean doBack() {
        return false;
    }
}
