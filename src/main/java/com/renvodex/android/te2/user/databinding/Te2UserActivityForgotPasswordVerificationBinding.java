/*
 * Finds the verification screen's views once in the constructor, and on each rebind copies the
 * view model's message and notification state into them. The view model is registered as
 * observable field 0, so any property change it reports triggers a full rebind. The form fields,
 * the submit and resend controls and the tooltip are only exposed here; their text and listeners
 * are not bound. A null view model leaves the views untouched.
 */
package com.renvodex.android.te2.user.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;
import androidx.databinding.ViewDataBinding;

import com.renvodex.android.te2.user.BR;
import com.renvodex.android.te2.user.R;
import com.renvodex.android.te2.user.view.PasswordTooltipView;
import com.renvodex.android.te2.user.viewmodel.ForgotPasswordVerificationViewModel;
import com.renvodex.te2.core.form.FormEditText;
import com.renvodex.te2.core.form.FormTextInputLayout;

/**
 * Binding of te2_user_activity_forgot_password_verification (as the data binding compiler writes it):
 * the screen's views, and the variable "verification" whose message and notification it shows.
 */
public class Te2UserActivityForgotPasswordVerificationBinding extends ViewDataBinding {
  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView messageTextView;

  @NonNull
  public final View notificationLayout;

  @NonNull
  public final TextView notificationMessageTextView;

  @NonNull
  public final Button notificationNoButton;

  @NonNull
  public final TextView notificationTitleTextView;

  @NonNull
  public final Button notificationYesButton;

  @NonNull
  public final FormTextInputLayout otpTextInputLayout;

  @NonNull
  public final View overlay;

  @NonNull
  public final FormEditText passwordEditText;

  @NonNull
  public final FormTextInputLayout passwordTextInputLayout;

  @NonNull
  public final TextView resendTextView;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final PasswordTooltipView tooltip;

  @Nullable
  private ForgotPasswordVerificationViewModel mVerification;

  public Te2UserActivityForgotPasswordVerificationBinding(@Nullable Object bindingComponent, @NonNull View root) {
    // The 1 reserves one observable slot, the one that setVerification registers under id 0.
    super(bindingComponent, root, 1);
    dismissButton = root.findViewById(R.id.dismissButton);
    messageTextView = root.findViewById(R.id.messageTextView);
    notificationLayout = root.findViewById(R.id.notificationLayout);
    notificationMessageTextView = root.findViewById(R.id.notificationMessageTextView);
    notificationNoButton = root.findViewById(R.id.notificationNoButton);
    notificationTitleTextView = root.findViewById(R.id.notificationTitleTextView);
    notificationYesButton = root.findViewById(R.id.notificationYesButton);
    otpTextInputLayout = root.findViewById(R.id.otpTextInputLayout);
    overlay = root.findViewById(R.id.overlay);
    passwordEditText = root.findViewById(R.id.passwordEditText);
    passwordTextInputLayout = root.findViewById(R.id.passwordTextInputLayout);
    resendTextView = root.findViewById(R.id.resendTextView);
    submitButton = root.findViewById(R.id.submitButton);
    toolbar = root.findViewById(R.id.toolbar);
    tooltip = root.findViewById(R.id.tooltip);
    // Tags the root so the binding can be found from the view, then schedules the first bind.
    setRootTag(root);
    invalidateAll();
  }

  public void setVerification(@Nullable ForgotPasswordVerificationViewModel verification) {
    // Registering under id 0 moves change listening to the new view model; requestRebind then
    // schedules executeBindings.
    updateRegistration(0, verification);
    mVerification = verification;
    notifyPropertyChanged(BR.verification);
    requestRebind();
  }

  @Nullable
  public ForgotPasswordVerificationViewModel getVerification() {
    return mVerification;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Lets generic code set the variable by its BR id; any other id is refused by returning false.
    if (variableId == BR.verification) {
      setVerification((ForgotPasswordVerificationViewModel) variable);
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    // Reports no pending work, even after a rebind has been requested.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning true for the view model's slot makes any of its property changes request a rebind.
    return localFieldId == 0;
  }

  @Override
  protected void executeBindings() {
    ForgotPasswordVerificationViewModel verification = mVerification;
    // Bindings that run with no view model are skipped, so the views keep their layout values
    // until one is set.
    if (verification == null) return;
    messageTextView.setText(verification.getMessage());
    // One flag drives both the overlay and the notification panel, so they always appear and
    // disappear together.
    int notification = verification.isShowNotification() ? View.VISIBLE : View.GONE;
    overlay.setVisibility(notification);
    notificationLayout.setVisibility(notification);
    notificationTitleTextView.setText(verification.getNotificationTitle());
    notificationMessageTextView.setText(verification.getNotificationMessage());
    // Each button's visibility follows its own flag, independently of the others.
    notificationYesButton.setVisibility(verification.isShowNotificationYes() ? View.VISIBLE : View.GONE);
    notificationNoButton.setVisibility(verification.isShowNotificationNo() ? View.VISIBLE : View.GONE);
    dismissButton.setVisibility(verification.isShowNotificationDismiss() ? View.VISIBLE : View.GONE);
  }
}
