/*
 * Holds final references to the five views of the validate-ticket layout and the bound
 * ValidateTicketViewModel, which getValidateTicketViewModel reads and the subclass's setter
 * writes. inflate and bind create instances for R.layout.fragment_validate_ticket through
 * ViewDataBinding, and the short forms use DataBindingUtil's default component.
 */
package io.te2.tickets.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.te2.tickets.R;
import io.te2.tickets.validation.ValidateTicketViewModel;

/**
 * Data-binding base for fragment_validate_ticket: the layout's views and the bound
 * ValidateTicketViewModel. A subclass must implement setValidateTicketViewModel.
 */
public abstract class FragmentValidateTicketBinding extends ViewDataBinding {
  @NonNull
  public final ImageView scanBarcodeButton;

  @NonNull
  public final TextInputEditText ticketBarcodeEditText;

  @NonNull
  public final TextInputLayout ticketBarcodeInputLayout;

  @NonNull
  public final Button validateTicketButton;

  @NonNull
  public final ProgressBar validateTicketProgress;

  @Bindable
  protected ValidateTicketViewModel mValidateTicketViewModel;

  /**
   * The Impl passes 4 as _localFieldCount, one slot per LiveData it observes. Each view is stored
   * as it is handed in.
   */
  protected FragmentValidateTicketBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, @NonNull final ImageView scanBarcodeButton,
      @NonNull final TextInputEditText ticketBarcodeEditText,
      @NonNull final TextInputLayout ticketBarcodeInputLayout,
      @NonNull final Button validateTicketButton, @NonNull final ProgressBar validateTicketProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.scanBarcodeButton = scanBarcodeButton;
    this.ticketBarcodeEditText = ticketBarcodeEditText;
    this.ticketBarcodeInputLayout = ticketBarcodeInputLayout;
    this.validateTicketButton = validateTicketButton;
    this.validateTicketProgress = validateTicketProgress;
  }

  /**
   * Implementations must store the model and request a rebind. In the Impl, passing null hides the
   * scan button and the progress bar, clears the error and enables the validate button on the next
   * pass.
   */
  public abstract void setValidateTicketViewModel(
      @Nullable final ValidateTicketViewModel validateTicketViewModel);

  @Nullable
  public ValidateTicketViewModel getValidateTicketViewModel() {
    return mValidateTicketViewModel;
  }

  @NonNull
  public static FragmentValidateTicketBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentValidateTicketBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // This overload is deprecated, so new callers should use the forms without a component.
    return ViewDataBinding.<FragmentValidateTicketBinding>inflateInternal(inflater, R.layout.fragment_validate_ticket, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentValidateTicketBinding bind(@NonNull final View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentValidateTicketBinding bind(@NonNull final View view,
      @Nullable final Object component) {
    // Casts the result of ViewDataBinding.bind for this layout id.
    return (FragmentValidateTicketBinding)bind(component, view, R.layout.fragment_validate_ticket);
  }
}
