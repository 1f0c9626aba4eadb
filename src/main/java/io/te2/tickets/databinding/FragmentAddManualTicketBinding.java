/*
 * Declares the data-binding holder for the fragment_add_manual_ticket layout. It has fields for
 * the form's text inputs, buttons, progress and error views, plus the AddTicketObservable view
 * model the layout binds against. The class is abstract, and setViewModel is left to a concrete
 * subclass. Every static inflate and bind entry point funnels into ViewDataBinding with this
 * layout's ID and returns the result as this type. The overloads without a component argument fill
 * in DataBindingUtil's default component.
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

public abstract class FragmentAddManualTicketBinding extends ViewDataBinding {
  @NonNull
  public final TextView ORText;

  @NonNull
  public final Button addTicketBtn;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final View endLine;

  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final View grayBackground;

  @NonNull
  public final ImageView help;

  @NonNull
  public final TextView instructionText;

  /**
   * A ConstraintLayout Group does not contain views; it applies visibility to the views it
   * references as one unit.
   */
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
  public final TextView scanTicketBarcodeTitle;

  @NonNull
  public final ImageView scannerIcon;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView serverErrorText;

  @NonNull
  public final ImageView serverErrorTextIcon;

  @NonNull
  public final TextView singleTicketInstructionText;

  @NonNull
  public final TextView singleTicketOrOrderText;

  @NonNull
  public final View startLine;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextInputEditText ticketBarcodeEditText;

  @NonNull
  public final TextInputLayout ticketBarcodeInputLayout;

  @NonNull
  public final ConstraintLayout topCard;

  @NonNull
  public final TextView verifyEmailText;

  @Bindable
  protected AddTicketViewModel.AddTicketObservable mViewModel;

  /**
   * Protected, so only subclasses construct it. _bindingComponent, _root and _localFieldCount go
   * straight to ViewDataBinding, and the remaining arguments are the layout's views in the same
   * order as the fields.
   */
  protected FragmentAddManualTicketBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, @NonNull final TextView ORText,
      @NonNull final Button addTicketBtn, @NonNull final TextInputEditText email,
      @NonNull final TextInputLayout emailInputLayout, @NonNull final View endLine,
      @NonNull final ConstraintLayout frameLayout, @NonNull final View grayBackground,
      @NonNull final ImageView help, @NonNull final TextView instructionText,
      @NonNull final Group loadingContainer, @NonNull final TextInputEditText orderID,
      @NonNull final TextInputLayout orderIdInputLayout,
      @NonNull final ProgressBar progressBar2, @NonNull final TextView progressText,
      @NonNull final TextView scanTicketBarcodeTitle, @NonNull final ImageView scannerIcon,
      @NonNull final ScrollView scrollView, @NonNull final TextView serverErrorText,
      @NonNull final ImageView serverErrorTextIcon,
      @NonNull final TextView singleTicketInstructionText,
      @NonNull final TextView singleTicketOrOrderText, @NonNull final View startLine,
      @NonNull final TextView textView, @NonNull final TextView textView2,
      @NonNull final TextInputEditText ticketBarcodeEditText,
      @NonNull final TextInputLayout ticketBarcodeInputLayout,
      @NonNull final ConstraintLayout topCard, @NonNull final TextView verifyEmailText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ORText = ORText;
    this.addTicketBtn = addTicketBtn;
    this.email = email;
    this.emailInputLayout = emailInputLayout;
    this.endLine = endLine;
    this.frameLayout = frameLayout;
    this.grayBackground = grayBackground;
    this.help = help;
    this.instructionText = instructionText;
    this.loadingContainer = loadingContainer;
    this.orderID = orderID;
    this.orderIdInputLayout = orderIdInputLayout;
    this.progressBar2 = progressBar2;
    this.progressText = progressText;
    this.scanTicketBarcodeTitle = scanTicketBarcodeTitle;
    this.scannerIcon = scannerIcon;
    this.scrollView = scrollView;
    this.serverErrorText = serverErrorText;
    this.serverErrorTextIcon = serverErrorTextIcon;
    this.singleTicketInstructionText = singleTicketInstructionText;
    this.singleTicketOrOrderText = singleTicketOrOrderText;
    this.startLine = startLine;
    this.textView = textView;
    this.textView2 = textView2;
    this.ticketBarcodeEditText = ticketBarcodeEditText;
    this.ticketBarcodeInputLayout = ticketBarcodeInputLayout;
    this.topCard = topCard;
    this.verifyEmailText = verifyEmailText;
  }

  public abstract void setViewModel(
      @Nullable final AddTicketViewModel.AddTicketObservable viewModel);

  @Nullable
  public AddTicketViewModel.AddTicketObservable getViewModel() {
    // Returns whatever mViewModel currently holds, which is null until something assigns it.
    return mViewModel;
  }

  @NonNull
  public static FragmentAddManualTicketBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Supplies DataBindingUtil's default component so callers need not pass one, then defers to
    // the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddManualTicketBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // inflateInternal inflates the layout into root according to attachToRoot and creates the
    // binding for it; the explicit type argument fixes the return type.
    return ViewDataBinding.<FragmentAddManualTicketBinding>inflateInternal(inflater, R.layout.fragment_add_manual_ticket, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAddManualTicketBinding inflate(@NonNull final LayoutInflater inflater) {
    // Has no parent argument, so it goes through the overload that passes a null root and false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddManualTicketBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final Object component) {
    // A null root with attachToRoot set to false means the returned binding's root view is left
    // unattached.
    return ViewDataBinding.<FragmentAddManualTicketBinding>inflateInternal(inflater, R.layout.fragment_add_manual_ticket, null, false, component);
  }

  @NonNull
  public static FragmentAddManualTicketBinding bind(@NonNull final View view) {
    // Binds an existing view using the default component; the two-argument overload does the
    // lookup and the cast.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAddManualTicketBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // The inherited static bind returns the base ViewDataBinding type, so the cast narrows it; the
    // layout ID tells it which binding to build for view.
    return (FragmentAddManualTicketBinding)bind(component, view, R.layout.fragment_add_manual_ticket);
  }
}
