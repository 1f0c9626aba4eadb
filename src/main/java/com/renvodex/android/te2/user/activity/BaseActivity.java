/*
 * Common base for the user screens. onCreate first injects the controller, layout and fragment
 * providers and analytics manager from the user component. Each lifecycle callback is then
 * mirrored into a BehaviorSubject, which bindUntilEvent uses to end Rx streams at a chosen event.
 * Subclasses show their single fragment with addFragmentToContentView and report progress and
 * failures through the shared dialog helper.
 */
package com.renvodex.android.te2.user.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.renvodex.android.te2.user.UserModule;
import com.renvodex.android.te2.user.UserModuleController;
import com.renvodex.android.te2.user.analytics.AnalyticsManager;
import com.renvodex.android.te2.user.provider.UserFragmentProvider;
import com.renvodex.android.te2.user.provider.UserLayoutProvider;
import com.renvodex.android.te2.user.util.UserDialogs;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.subjects.BehaviorSubject;

/**
 * Base of the user module's activities: injected controller, providers and analytics, a fragment
 * container as content view, loading and error dialogs, and Rx streams bound to the lifecycle.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected UserModuleController userModuleController;
    protected UserLayoutProvider userLayoutProvider;
    protected UserFragmentProvider userFragmentProvider;
    protected AnalyticsManager analyticsManager;

    /**
     * Replays the latest event to new subscribers, so binding until an event that was the most
     * recent one ends the stream at once.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private final UserDialogs dialogs = new UserDialogs();

    public void setUserModuleController(UserModuleController userModuleController) {
        this.userModuleController = userModuleController;
    }

    public void setUserLayoutProvider(UserLayoutProvider userLayoutProvider) {
        this.userLayoutProvider = userLayoutProvider;
    }

    public void setUserFragmentProvider(UserFragmentProvider userFragmentProvider) {
        this.userFragmentProvider = userFragmentProvider;
    }

    public void setAnalyticsManager(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
    }

    @NonNull
    public final <T> LifecycleTransformer<T> bindUntilEvent(@NonNull ActivityEvent event) {
        // Composed streams end when lifecycleSubject emits the given event; for example, DESTROY
        // is emitted first thing in onDestroy.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate because that call restores fragments, which may
        // reach the injected fields; getInstance throws if createUserModule has not run.
        UserModule.getInstance().getUserComponent().inject(this);
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // Start-side events are emitted after super and stop-side events before it, so bound
        // streams end before the platform tears down that state.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Dismisses any loading dialog still open before the activity goes away.
        hideLoading();
        super.onDestroy();
    }

    /** Shows the fragment as the activity's whole content, once. */
    protected void addFragmentToContentView(@NonNull Fragment fragment) {
        // After recreation the fragment manager has already restored the fragment into the content
        // view, so this check keeps a second copy from being added.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    protected void showLoading() {
        dialogs.showLoading(this);
    }

    protected void hideLoading() {
        dialogs.hideLoading();
    }

    protected void showErrorDialog(@NonNull Throwable throwable) {
        // Loading is always hidden first; the error dialog is skipped when the activity is
        // finishing.
        hideLoading();
        if (isFinishing()) return;
        UserDialogs.showError(this, throwable);
    }
}
