/*
 * Binds the add-ticket form's view model to its views: the barcode, order ID and email fields with
 * their input layouts, and the add-ticket button. A view model passed to setVariable or
 * setViewModel is observed in slot 0, and each property change it reports sets a bit in
 * mDirtyFlags and requests a rebind. executeBindings then takes and clears those bits under the
 * object's lock. It reads only the properties the set bits call for, and pushes listeners, error
 * texts and the button's enabled state and opacity to the views. The button is enabled when a
 * barcode is entered, or else when both an email and an order ID are entered.
 */
package io.te2.tickets.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import io.te2.tickets.BR;
import io.te2.tickets.R;

public class FragmentAddManualTicketBindingImpl extends FragmentAddManualTicketBinding  {

    /**
     * No layouts are included, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 8 to 28 are found by id,
        // while slots 0 to 7 are the root and the seven views the bindings write to.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 8);
        sViewsWithIds.put(R.id.top_card, 9);
        sViewsWithIds.put(R.id.server_error_text_icon, 10);
        sViewsWithIds.put(R.id.server_error_text, 11);
        sViewsWithIds.put(R.id.single_ticket_or_order_text, 12);
        sViewsWithIds.put(R.id.single_ticket_instruction_text, 13);
        sViewsWithIds.put(R.id.scanner_icon, 14);
        sViewsWithIds.put(R.id.scan_ticket_barcode_title, 15);
        sViewsWithIds.put(R.id.start_line, 16);
        sViewsWithIds.put(R.id.OR_text, 17);
        sViewsWithIds.put(R.id.end_line, 18);
        sViewsWithIds.put(R.id.instruction_text, 19);
        sViewsWithIds.put(R.id.verify_email_text, 20);
        sViewsWithIds.put(R.id.help, 21);
        sViewsWithIds.put(R.id.textView, 22);
        sViewsWithIds.put(R.id.textView2, 23);
        sViewsWithIds.put(R.id.frameLayout, 24);
        sViewsWithIds.put(R.id.grayBackground, 25);
        sViewsWithIds.put(R.id.progress_text, 26);
        sViewsWithIds.put(R.id.progressBar2, 27);
        sViewsWithIds.put(R.id.loading_container, 28);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentAddManualTicketBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 29 is the length of the bindings array, slots 0 through 28, matching the highest index
        // in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 29, sIncludes, sViewsWithIds));
    }
    private FragmentAddManualTicketBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, matching slot 0, the only one setViewModel
        // registers; the rest pass each slot's view, cast to its widget type, in the order the
        // base constructor takes them.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[17]
            , (android.widget.Button) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (android.view.View) bindings[18]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (android.view.View) bindings[25]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.TextView) bindings[19]
            , (androidx.constraintlayout.widget.Group) bindings[28]
            , (com.google.android.material.textfield.TextInputEditText) bindings[4]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (android.widget.ProgressBar) bindings[27]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[15]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ScrollView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.view.View) bindings[16]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (com.google.android.material.textfield.TextInputEditText) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.widget.TextView) bindings[20]
            );
        // Clears the tags of the eight views in slots 0 to 7, the ones reached by mapping rather
        // than by id.
        this.addTicketBtn.setTag(null);
        this.email.setTag(null);
        this.emailInputLayout.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.orderID.setTag(null);
        this.orderIdInputLayout.setTag(null);
        this.ticketBarcodeEditText.setTag(null);
        this.ticketBarcodeInputLayout.setTag(null);
        // Attaches this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // Sets only the invalidate-all bit 0x40; every mask tested in executeBindings includes it,
        // so the first pass writes every bound value.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which replaces the all-ones starting value; 0x40 alone
                // already selects every branch.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a change has not yet reached the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is known; any other id changes nothing and returns false,
        // and a value of the wrong type fails the cast with ClassCastException.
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
        // Moves observation in slot 0 to this view model, so its later property changes arrive at
        // onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 marks the whole view model as changed, which reruns every section of
            // executeBindings.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that viewModel changed, then schedules a rebind.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered observable; any other slot returns false and
                // causes no rebind.
                return onChangeViewModel((io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable ViewModel, int fieldId) {
        // Each property id sets its own bit from the flag table; BR._all covers every property and
        // sets 0x1 as a new view model does, and an unlisted id returns false so the change is
        // ignored.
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
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.barcodeNumber) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.email) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.orderIDNumber) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears the bits under the lock, so a change reported during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String emailError = null;
        int barcodeNumberLength = 0;
        int emailLength = 0;
        int orderIDNumberLength = 0;
        java.lang.String orderIDNumber = null;
        java.lang.String barcodeNumber = null;
        java.lang.String email = null;
        boolean hasBarcodeNumber = false;
        boolean hasEmail = false;
        boolean hasOrderIDNumber = false;
        boolean addTicketEnabled = false;
        float addTicketAlpha = 0.0f;
        android.text.TextWatcher emailTextWatcher = null;
        android.view.View.OnFocusChangeListener orderIdNumberFocusListener = null;
        android.view.View.OnFocusChangeListener emailFocusListener = null;
        io.te2.tickets.addTickets.AddTicketViewModel.AddTicketObservable viewModel = mViewModel;
        java.lang.String orderIdNumberError = null;
        android.text.TextWatcher barcodeTextWatcher = null;
        android.text.TextWatcher orderIdNumberTextWatcher = null;
        android.view.View.OnFocusChangeListener barcodeNumberFocusListener = null;

        // 0x7f covers bits 0 to 6, the source changes; the derived bits 0x80 to 0x1000 are set
        // only on the local copy below.
        if ((dirtyFlags & 0x7fL) != 0) {

            // 0x41 is view model or invalidate-all: listeners are reread only then, since no
            // single property change carries them.
            if ((dirtyFlags & 0x41L) != 0) {
                if (viewModel != null) {
                    // read viewModel.barcodeTextWatcher
                    barcodeTextWatcher = viewModel.getBarcodeTextWatcher();
                    // read viewModel.barcodeNumberFocusListener
                    barcodeNumberFocusListener = viewModel.getBarcodeNumberFocusListener();
                    // read viewModel.emailFocusListener
                    emailFocusListener = viewModel.getEmailFocusListener();
                    // read viewModel.orderIdNumberTextWatcher
                    orderIdNumberTextWatcher = viewModel.getOrderIdNumberTextWatcher();
                    // read viewModel.orderIdNumberFocusListener
                    orderIdNumberFocusListener = viewModel.getOrderIdNumberFocusListener();
                    // read viewModel.emailTextWatcher
                    emailTextWatcher = viewModel.getEmailTextWatcher();
                }
            }

            // 0x45 is view model, emailError or invalidate-all.
            if ((dirtyFlags & 0x45L) != 0) {
                if (viewModel != null) {
                    // read viewModel.emailError
                    emailError = viewModel.getEmailError();
                }
            }

            // 0x79 joins the view model, barcode, email, order ID and invalidate-all bits, each of
            // which can change the button state; with no view model or a null barcode the length
            // stays 0 and hasBarcodeNumber is false.
            if ((dirtyFlags & 0x79L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.barcodeNumber
                        barcodeNumber = viewModel.getBarcodeNumber();
                    }
                    if (barcodeNumber != null) {
                        // read viewModel.barcodeNumber.length()
                        barcodeNumberLength = barcodeNumber.length();
                    }

                    // read viewModel.barcodeNumber.length() > 0
                    hasBarcodeNumber = (barcodeNumberLength) > (0);
                // Records the barcode test's outcome: 0x400 for a barcode, 0x200 for none, and
                // 0x200 gates the email read below.
                if((dirtyFlags & 0x79L) != 0) {
                    if(hasBarcodeNumber) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }

            // 0x43 is view model, orderIdNumberError or invalidate-all.
            if ((dirtyFlags & 0x43L) != 0) {
                if (viewModel != null) {
                    // read viewModel.orderIdNumberError
                    orderIdNumberError = viewModel.getOrderIdNumberError();
                }
            }
        }

        // The email is read only when the barcode is empty, since a barcode alone decides the
        // result otherwise; for example a null barcode and a null email give length 0, so 0x80 is
        // set and the order ID is never read.
        if ((dirtyFlags & 0x200L) != 0) {

                if (viewModel != null) {
                    // read viewModel.email
                    email = viewModel.getEmail();
                }
                if (email != null) {
                    // read viewModel.email.length()
                    emailLength = email.length();
                }

                // read viewModel.email.length() > 0
                hasEmail = (emailLength) > (0);
            if((dirtyFlags & 0x200L) != 0) {
                if(hasEmail) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }

        // The order ID is read only after a non-empty email set bit 0x100.
        if ((dirtyFlags & 0x100L) != 0) {

                if (viewModel != null) {
                    // read viewModel.orderIDNumber
                    orderIDNumber = viewModel.getOrderIDNumber();
                }
                if (orderIDNumber != null) {
                    // read viewModel.orderIDNumber.length()
                    orderIDNumberLength = orderIDNumber.length();
                }

                // read viewModel.orderIDNumber.length() > 0
                hasOrderIDNumber = (orderIDNumberLength) > (0);
        }
        // without a barcode, an order ID only counts together with an email
        if ((dirtyFlags & 0x200L) == 0 || !hasEmail) {
            // hasEmail is computed only when 0x200 is set, so both conditions are tested before
            // trusting it.
            hasOrderIDNumber = false;
        }

        if ((dirtyFlags & 0x79L) != 0) {
            // Example: an empty barcode, a 3-character email and a 5-character order ID set 0x200
            // and 0x100 and make hasOrderIDNumber true, so the button is enabled at alpha 1.0; the
            // same input with no email leaves it disabled at 0.5.
            addTicketEnabled = hasBarcodeNumber ? true : hasOrderIDNumber;
            if((dirtyFlags & 0x79L) != 0) {
                if(addTicketEnabled) {
                        // 0x1000 and 0x800 record whether the button ends up enabled or disabled.
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            addTicketAlpha = addTicketEnabled ? 1.0f : 0.5f;
        }
        if ((dirtyFlags & 0x79L) != 0) {
            this.addTicketBtn.setEnabled(addTicketEnabled);
            // View.setAlpha exists only from API level 11, so older platforms get the enabled
            // state alone.
            if(getBuildSdkInt() >= 11) {
                this.addTicketBtn.setAlpha(addTicketAlpha);
            }
        }
        if ((dirtyFlags & 0x41L) != 0) {
            // Watchers and focus listeners from the view model are attached to the email, order ID
            // and barcode fields in matching pairs.
            this.email.addTextChangedListener(emailTextWatcher);
            this.email.setOnFocusChangeListener(emailFocusListener);
            this.orderID.addTextChangedListener(orderIdNumberTextWatcher);
            this.orderID.setOnFocusChangeListener(orderIdNumberFocusListener);
            this.ticketBarcodeEditText.addTextChangedListener(barcodeTextWatcher);
            this.ticketBarcodeEditText.setOnFocusChangeListener(barcodeNumberFocusListener);
        }
        if ((dirtyFlags & 0x45L) != 0) {
            // A null error text clears the error shown on the layout.
            this.emailInputLayout.setError(emailError);
        }
        if ((dirtyFlags & 0x43L) != 0) {
            // The order ID error text goes to both the order ID and the barcode layouts, so both
            // show or clear it together.
            this.orderIdInputLayout.setError(orderIdNumberError);
            this.ticketBarcodeInputLayout.setError(orderIdNumberError);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.orderIdNumberError
        flag 2 (0x4L): viewModel.emailError
        flag 3 (0x8L): viewModel.barcodeNumber
        flag 4 (0x10L): viewModel.email
        flag 5 (0x20L): viewModel.orderIDNumber
        flag 6 (0x40L): invalidate all
        flag 7 (0x80L): viewModel.email.length() > 0 is false
        flag 8 (0x100L): viewModel.email.length() > 0 is true
        flag 9 (0x200L): viewModel.barcodeNumber.length() > 0 is false
        flag 10 (0x400L): viewModel.barcodeNumber.length() > 0 is true
        flag 11 (0x800L): add ticket button disabled
        flag 12 (0x1000L): add ticket button enabled
    flag mapping end*/
}
