/*
 * Holds one final reference per view of the add-manual-ticket layout, each handed in once by the
 * constructor, plus the bound AddTicketObservable. Callers get an instance through inflate or
 * bind, which pass the layout's resource id and a binding component to ViewDataBinding.
 * getViewModel reads the field that the subclass's setViewModel writes.
 */
package io.te2.tickets.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.te2.tickets.R;
import io.te2.tickets.addTickets.AddTicketViewModel;

/**
 * Data-binding base for fragment_add_manual_ticket_legacy: the layout's views and the bound view
 * model. A subclass must implement setViewModel.
 */
public abstract class FragmentAddManualTicketLegacyBinding extends ViewDataBinding {
  @NonNull
  public final Button addTicketBtn;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final View grayBackground;

  @NonNull
  public final ImageView help;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final Group loadingContainer;

  @NonNull
  public final TextInputEditText orderID;

  @NonNull
  public final TextInputLayout orderIdInputLayout;

  @NonNull
  public final ProgressBar progressBar2;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView serverErrorText;

  @NonNull
  public final ImageView serverErrorTextIcon;

  @NonNull
  public final ConstraintLayout topCard;

  @NonNull
  public final TextView verifyEmailText;

  @Bindable
  protected AddTicketViewModel.AddTicketObservable mViewModel;

  protected FragmentAddManualTicketLegacyBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, @NonNull final Button addTicketBtn,
      @NonNull final TextInputEditText email, @NonNull final TextInputLayout emailInputLayout,
      @NonNull final ConstraintLayout frameLayout, @NonNull final View grayBackground,
      @NonNull final ImageView help, @NonNull final TextView instructionText,
      @NonNull final Group loadingContainer, @NonNull final TextInputEditText orderID,
      @NonNull final TextInputLayout orderIdInputLayout, @NonNull final ProgressBar progressBar2,
      @NonNull final TextView progressText, @NonNull final ScrollView scrollView,
      @NonNull final TextView serverErrorText, @NonNull final ImageView serverErrorTextIcon,
      @NonNull final ConstraintLayout topCard, @NonNull final TextView verifyEmailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addTicketBtn = addTicketBtn;
    this.email = email;
    this.emailInputLayout = emailInputLayout;
    this.frameLayout = frameLayout;
    this.grayBackground = grayBackground;
    this.help = help;
    this.instructionText = instructionText;
    this.loadingContainer = loadingContainer;
    this.orderID = orderID;
    this.orderIdInputLayout = orderIdInputLayout;
    this.progressBar2 = progressBar2;
    this.progressText = progressText;
    this.scrollView = scrollView;
    this.serverErrorText = serverErrorText;
    this.serverErrorTextIcon = serverErrorTextIcon;
    this.topCard = topCard;
    this.verifyEmailText = verifyEmailText;
  }

  /**
   * Implementations must store the model in mViewModel, register it for change callbacks and
   * request a rebind. In the Impl, passing null clears both field errors on the next binding pass.
   */
  public abstract void setViewModel(
      @Nullable final AddTicketViewModel.AddTicketObservable viewModel);

  /**
   * Returns the last model passed to setViewModel, or null.
   */
  @Nullable
  public AddTicketViewModel.AddTicketObservable getViewModel() {
    return mViewModel;
  }

  /**
   * Delegates to the four-argument form with DataBindingUtil's default component. When
   * attachToRoot is true, the inflated layout is added to root, as with LayoutInflater.
   */
  @NonNull
  public static FragmentAddManualTicketLegacyBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.fragment_add_manual_ticket_legacy through ViewDataBinding.inflateInternal.
   * This overload is deprecated, so new callers should use the three-argument form.
   */
  @NonNull
  @Deprecated
  public static FragmentAddManualTicketLegacyBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return ViewDataBinding.<FragmentAddManualTicketLegacyBinding>inflateInternal(inflater, R.layout.fragment_add_manual_ticket_legacy, root, attachToRoot, component);
  }

  /**
   * Wraps a view of this layout that is already inflated, instead of inflating a new one.
   */
  @NonNull
  public static FragmentAddManualTicketLegacyBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Looks up the binding for this layout id through ViewDataBinding.bind and casts it to this
   * type.
   */
  @NonNull
  @Deprecated
  public static FragmentAddManualTicketLegacyBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    return (FragmentAddManualTicketLegacyBinding)bind(component, view, R.layout.fragment_add_manual_ticket_legacy);
  }
}
