/*
 * Adds change tracking to the abstract layout binding. setViewModel and onFieldChange set bits and
 * request a rebind, and executeBindings takes and clears those bits under the lock before it
 * touches any view. Only observable slot 0 is used, for the AddTicketObservable. Its
 * orderIdNumberError and emailError properties each have their own bit, so one error can refresh
 * without the other. The constructor calls invalidateAll, so the first pass attaches the listeners
 * and sets both errors.
 */
package io.te2.tickets.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import io.te2.tickets.BR;
import io.te2.tickets.R;

/**
 * Binds an AddTicketObservable to the legacy add-ticket layout: the order id and email fields feed
 * the observable through its text watchers and focus listeners, and its errors show under the
 * fields. Pending work is kept as bits in mDirtyFlags (flag mapping at the end).
 */
public class FragmentAddManualTicketLegacyBindingImpl extends FragmentAddManualTicketLegacyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id of the layout to its index in the bindings array that mapBindings fills.
     * Indexes 1 to 17 must follow the constructor's casts, and index 0 is the view whose tag the
     * constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.add_ticket_btn, 1);
        sViewsWithIds.put(R.id.email, 2);
        sViewsWithIds.put(R.id.email_input_layout, 3);
        sViewsWithIds.put(R.id.frameLayout, 4);
        sViewsWithIds.put(R.id.grayBackground, 5);
        sViewsWithIds.put(R.id.help, 6);
        sViewsWithIds.put(R.id.instruction_text, 7);
        sViewsWithIds.put(R.id.loading_container, 8);
        sViewsWithIds.put(R.id.order_ID, 9);
        sViewsWithIds.put(R.id.orderIdInputLayout, 10);
        sViewsWithIds.put(R.id.progressBar2, 11);
        sViewsWithIds.put(R.id.progress_text, 12);
        sViewsWithIds.put(R.id.scrollView, 13);
        sViewsWithIds.put(R.id.server_error_text, 14);
        sViewsWithIds.put(R.id.server_error_text_icon, 15);
        sViewsWithIds.put(R.id.top_card, 16);
        sViewsWithIds.put(R.id.verify_email_text, 17);
    }

    public FragmentAddManualTicketLegacyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the size of the bindings array: the 17 id-mapped views plus index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private FragmentAddManualTicketLegacyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the local field count, the single observable slot that setViewModel registers at
        // index 0. Each cast must match the index in sViewsWithIds, or the wrong view would be
        // cast.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (android.view.View) bindings[5]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[8]
            , (com.google.android.material.textfield.TextInputEditText) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.ScrollView) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. The 0x8 bit alone is enough, because every mask in
                // executeBindings (0x9, 0xd, 0xb) includes it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit means executeBindings still has work, and that includes the all-ones
        // starting value.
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
        // Only BR.viewModel is accepted. Any other id returns false, which tells the caller that
        // this layout has no such variable.
        if (BR.viewModel == variableId) {
            setViewModel((io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable ViewModel) {
        // Registers the new observable at slot 0 and drops the listener on the previous one, so
        // its property changes reach onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only one. BR._all means the whole model changed, so it is treated like a
        // new model (bit 0x1) and rebinds everything the model drives.
        if (localFieldId != 0) return false;
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.orderIdNumberError) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.emailError) {
            // For example, if only emailError changed, dirtyFlags is 0x4. Then 0x4 & 0xd is 0x4,
            // so the email error updates, while 0x4 & 0xb and 0x4 & 0x9 are 0, so the order id
            // error and the listeners are left alone.
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits in one locked step. A change that arrives while the views are
        // being updated then sets a fresh bit and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable viewModel = mViewModel;

        // 0x9 is the view model or invalidate all: the listeners are attached once per model.
        if ((dirtyFlags & 0x9L) != 0 && viewModel != null) {
            this.email.addTextChangedListener(viewModel.getEmailTextWatcher());
            this.email.setOnFocusChangeListener(viewModel.getEmailFocusListener());
            this.orderID.addTextChangedListener(viewModel.getOrderIdNumberTextWatcher());
            this.orderID.setOnFocusChangeListener(viewModel.getOrderIdNumberFocusListener());
        }
        // 0xd is emailError, the view model or invalidate all; a null error clears it.
        if ((dirtyFlags & 0xdL) != 0) {
            this.emailInputLayout.setError(viewModel != null ? viewModel.getEmailError() : null);
        }
        // 0xb is orderIdNumberError, the view model or invalidate all.
        if ((dirtyFlags & 0xbL) != 0) {
            this.orderIdInputLayout.setError(viewModel != null ? viewModel.getOrderIdNumberError() : null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.orderIdNumberError
        flag 2 (0x4L): viewModel.emailError
        flag 3 (0x8L): invalidate all
    flag mapping end*/
}
