/*
 * Sends each lifecycle callback into a BehaviorSubject so that bindUntilEvent can end Rx streams
 * at a chosen event. Events on the way up are pushed after the super call, and events on the way
 * down before it. Dependencies arrive in onAttach from the module component. Each resume sends a
 * page view under the subclass's key unless that key is null, and the loading dialog is hidden
 * when the view is destroyed.
 */
package com.renvodex.android.te2.user.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.renvodex.android.te2.user.UserModule;
import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;
import com.renvodex.android.te2.user.util.UserDialogs;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the user module's fragments: injected controller and analytics, loading and error dialogs,
 * Rx streams bound to the fragment's lifecycle, and a page view on resume under the fragment's analytics key.
 */
public abstract class BaseSupportFragment extends Fragment {

    protected UserModuleController userModuleController;
    protected AnalyticsManager analyticsManager;
    protected UserLayoutProvider userLayoutProvider;
    @Nullable
    protected AlertDialog alertDialog;

    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    private final UserDialogs dialogs = new UserDialogs();

    public UserModuleController getUserModuleController() {
        return userModuleController;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    /**
     * Return null to send no page view on resume.
     */
    @Nullable
    public abstract String getAnalyticsEventKey();

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        UserModule.getInstance().getUserComponent().inject(this);
        // The layout provider is taken straight from the component, not through inject.
        userLayoutProvider = UserModule.getInstance().getUserComponent().getLayoutProvider();
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        // Runs after the RESUME event, so streams bound until RESUME have ended before the page
        // view is sent.
        String key = getAnalyticsEventKey();
        if (key != null) {
            analyticsManager.registerPageViewEvent(key, null);
        }
    }

    @Override
    public void onPause() {
        // Events on the way down are emitted before the super call, so bound streams stop while
        // the fragment is still in its earlier state.
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        // Dismisses any loading dialog still open when the view goes, for example from a request
        // bound until DESTROY_VIEW that never delivered a result.
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH);
        super.onDetach();
    }

    protected void showLoading() {
        if (getActivity() == null) return;
        dialogs.showLoading(getActivity());
    }

    protected void hideLoading() {
        dialogs.hideLoading();
    }

    protected void showErrorDialog(@NonNull Throwable throwable) {
        // Loading is hidden first, even when there is no activity to show the error in; the dialog
        // that is shown is kept in alertDialog.
        hideLoading();
        if (getActivity() == null) return;
        alertDialog = UserDialogs.showError(requireActivity(), throwable);
    }
}
