/*
 * Observes four LiveData objects of the view model. Slots 0 to 3 hold isScanningEnabled,
 * errorText, hasError and isLoading, and a new model or invalidateAll re-registers all four before
 * they are read. executeBindings always fetches the LiveData from the model, but only the branches
 * whose mask meets a dirty bit touch views. Setting the model registers nothing by itself;
 * registration waits for the next binding pass.
 */
package io.te2.tickets.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import io.te2.tickets.BR;
import io.te2.tickets.R;

/**
 * Binds a ValidateTicketViewModel's LiveData to fragment_validate_ticket: the scan button shows
 * while scanning is enabled, the error text goes under the field while there is an error, and the
 * progress shows (and the button is disabled) while loading. Pending work is kept as bits in
 * mDirtyFlags (flag mapping at the end) and applied in executeBindings.
 */
public class FragmentValidateTicketBindingImpl extends FragmentValidateTicketBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Indexes 1 to 5 of the bindings array must follow the constructor's casts.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scan_barcode_button, 1);
        sViewsWithIds.put(R.id.ticket_barcode_edit_text, 2);
        sViewsWithIds.put(R.id.ticket_barcode_input_layout, 3);
        sViewsWithIds.put(R.id.validate_ticket_button, 4);
        sViewsWithIds.put(R.id.validate_ticket_progress, 5);
    }

    public FragmentValidateTicketBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 covers the five id-mapped views plus index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentValidateTicketBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 local fields, which are the LiveData slots 0 to 3 used by updateLiveDataRegistration
        // and onFieldChange.
        super(bindingComponent, root, 4
            , (android.widget.ImageView) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.Button) bindings[4]
            , (android.widget.ProgressBar) bindings[5]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The 0x20 bit alone is enough, because every mask in executeBindings (0x30, 0x31,
                // 0x36, 0x38) includes it.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.validateTicketViewModel == variableId) {
            setValidateTicketViewModel((io.te2.tickets.validation.ValidateTicketViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setValidateTicketViewModel(@Nullable io.te2.tickets.validation.ValidateTicketViewModel ValidateTicketViewModel) {
        // The model itself is not observed. Only its LiveData are, once executeBindings registers
        // them.
        this.mValidateTicketViewModel = ValidateTicketViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(BR.validateTicketViewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each of the four LiveData fields marks its own flag when its value changes.
        if (localFieldId >= 0 && localFieldId < 4 && fieldId == BR._all) {
            synchronized(this) {
                    // For example, an isLoading change arrives as localFieldId 3 and sets 1L << 3,
                    // which is 0x8. Only the 0x38 branch tests that bit, so only the progress bar
                    // and the button update.
                    mDirtyFlags |= (1L << localFieldId);
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taken and cleared under the lock, so a change during the pass schedules a new pass
            // instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        io.te2.tickets.validation.ValidateTicketViewModel viewModel = mValidateTicketViewModel;
        LiveData<Boolean> isScanningEnabled = null;
        LiveData<String> errorText = null;
        LiveData<Boolean> hasError = null;
        LiveData<Boolean> isLoading = null;

        // With a null model all four stay null. The branches then read them as false, with no
        // error text.
        if (viewModel != null) {
            isScanningEnabled = viewModel.isScanningEnabled();
            errorText = viewModel.getErrorText();
            hasError = viewModel.getHasError();
            isLoading = viewModel.isLoading();
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Runs on a new model or invalidate and moves the observers to the current model's
            // LiveData objects.
            updateLiveDataRegistration(0, isScanningEnabled);
            updateLiveDataRegistration(1, errorText);
            updateLiveDataRegistration(2, hasError);
            updateLiveDataRegistration(3, isLoading);
        }

        // 0x31 is isScanningEnabled, the view model or invalidate all.
        if ((dirtyFlags & 0x31L) != 0) {
            // Boolean.TRUE.equals treats a LiveData that has no value yet as false.
            boolean scanning = isScanningEnabled != null && Boolean.TRUE.equals(isScanningEnabled.getValue());
            this.scanBarcodeButton.setVisibility(scanning ? View.VISIBLE : View.GONE);
        }
        // 0x36 is errorText, hasError, the view model or invalidate all; no error clears the text.
        if ((dirtyFlags & 0x36L) != 0) {
            boolean error = hasError != null && Boolean.TRUE.equals(hasError.getValue());
            // When hasError is true, the current errorText value is shown. When hasError is false,
            // no error is shown even if errorText still holds a message.
            this.ticketBarcodeInputLayout.setError(error && errorText != null ? errorText.getValue() : null);
        }
        // 0x38 is isLoading, the view model or invalidate all.
        if ((dirtyFlags & 0x38L) != 0) {
            boolean loading = isLoading != null && Boolean.TRUE.equals(isLoading.getValue());
            this.validateTicketProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
            // The button is disabled for exactly as long as the progress bar shows, so it cannot
            // be pressed again while loading.
            this.validateTicketButton.setEnabled(!loading);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): validateTicketViewModel.isScanningEnabled
        flag 1 (0x2L): validateTicketViewModel.errorText
        flag 2 (0x4L): validateTicketViewModel.hasError
        flag 3 (0x8L): validateTicketViewModel.isLoading
        flag 4 (0x10L): validateTicketViewModel
        flag 5 (0x20L): invalidate all
    flag mapping end*/
}
