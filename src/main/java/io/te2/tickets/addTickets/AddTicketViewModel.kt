/*
 * Backs the add-ticket form: the inner observable holds the e-mail, order ID and barcode text, and
 * text watchers copy typed text into it, with each setter calling notifyChange so bound error
 * properties recompute. The validate functions turn field text into error messages, and
 * validTicket rejects a field that holds one of those same messages. addTicket returns its outcome
 * as a Boolean. Both registerTicket overloads build a TicketRegistrationsBodyModel and report
 * through LiveData: a result goes to the entitlements stream wrapped in Event, and any exception
 * goes to the error stream as Event(true). The repository comes lazily from the TicketsModule
 * instance on first use.
 */
package io.te2.tickets.addTickets

import android.app.Application
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import io.te2.tickets.BR
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvodex.te2.core.livedata.Event
import io.te2.tickets.R
import io.te2.tickets.TicketsModule
import io.te2.tickets.TicketsRepository

class AddTicketViewModel(application: Application) : AndroidViewModel(application) {

    val email = MutableLiveData<String>()
    private var orderID = MutableLiveData<String>()

    /**
     * The private mutable streams are written only by the private registerTicket; each is exposed
     * through the LiveData-typed property beneath it.
     */
    private var registerTicketErrorMutableLiveData: MutableLiveData<Event<Boolean>> = MutableLiveData()
    var registerTicketErrorLiveData: LiveData<Event<Boolean>> = registerTicketErrorMutableLiveData
    private var registerTicketEntitlementsStateMutableLiveData: MutableLiveData<Event<Pair<RegisterTicketResponse?, Int>>> = MutableLiveData()
    var registerTicketEntitlementsStateLiveData: LiveData<Event<Pair<RegisterTicketResponse?, Int>>> = registerTicketEntitlementsStateMutableLiveData

    private val mAddTicketRepository: TicketsRepository by lazy { TicketsModule.getInstance().ticketsRepository }
    /**
     * Built on first access and passed this view model so its bound getters can call the validate
     * functions.
     */
    val addTicketObservable: AddTicketObservable by lazy { AddTicketObservable(this) }

    inner class AddTicketObservable(private val mAddTicketViewModel: AddTicketViewModel) : BaseObservable() {
        @Bindable
        var email: String? = null
            set(value) {
                field = value
                // notifyChange invalidates every bindable property, not just email, so emailError
                // and orderIdNumberError are re-read after each keystroke.
                notifyChange()
            }

        // A new watcher is handed out on every access; it pushes the typed text into the observable
        val emailTextWatcher: TextWatcher
            get() = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    email = s?.toString()
                }
            }

        /**
         * Never null: an untouched (null) field and a well-formed address both give an empty
         * string.
         */
        @get:Bindable
        val emailError: String
            get() = mAddTicketViewModel.validateEmail(email)

        val emailFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Re-notifies email on focus loss so the binding re-reads the field and its error.
                notifyPropertyChanged(BR.email)
            }
        }

        @Bindable
        var orderIDNumber: String? = null
            set(value) {
                field = value
                notifyChange()
            }

        /**
         * Unlike the e-mail and barcode watchers, this one is created once and the same instance
         * is returned on every access.
         */
        val orderIdNumberTextWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                orderIDNumber = s?.toString()
            }
        }

        /**
         * Null while the field is untouched or holds a usable ID, so no error appears before the
         * user types.
         */
        @get:Bindable
        val orderIdNumberError: String?
            get() = mAddTicketViewModel.validateTicketId(orderIDNumber)

        var orderIdNumberFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                notifyPropertyChanged(BR.orderIdNumberError)
            }
        }

        @Bindable
        var barcodeNumber: String? = null
            set(value) {
                field = value
                notifyChange()
            }

        val barcodeTextWatcher: TextWatcher
            get() = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    barcodeNumber = s?.toString()
                }
            }

        var barcodeNumberFocusListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                notifyPropertyChanged(BR.barcodeNumber)
            }
        }

    }


    /**
     * Each setter fires its own notifyChange, and because the validators return no message for
     * null, all error text clears as well.
     */
    fun reset() {
        addTicketObservable.email = null
        addTicketObservable.orderIDNumber = null
        addTicketObservable.barcodeNumber = null
    }

    /**
     * Returns false without calling the repository when validation fails; a thrown exception is
     * printed and also yields false.
     */
    suspend fun addTicket(ticketId: String?, email: String?): Boolean {
        if (!validTicket(ticketId, email)) {
            return false
        }
        try {
            val mAddTicketModel = AddTicketModel(ticketId, email)
            return mAddTicketRepository.addTicket(mAddTicketModel)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    suspend fun registerTicket(barcode: String?) {
        with(TicketRegistrationsBodyModel(barcode)) {
            registerTicket(this)
        }
    }

    suspend fun registerTicket(email: String?, orderId: String?) {
        with(TicketRegistrationsBodyModel(orderId = orderId, email = email)) {
            registerTicket(this)
        }
    }

    /**
     * postValue lets this run off the main thread, and the value is delivered on the main thread;
     * on failure the exception is printed and recorded in Crashlytics before the error event is
     * posted.
     */
    private suspend fun registerTicket(ticketRegistrationsBodyModel: TicketRegistrationsBodyModel) {
        try {
            mAddTicketRepository.registerTicket(ticketRegistrationsBodyModel).apply {
                registerTicketEntitlementsStateMutableLiveData.postValue(Event(this))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            with(FirebaseCrashlytics.getInstance()) {
                recordException(e)
            }
            registerTicketErrorMutableLiveData.postValue(Event(true))
        }
    }

    // Both fields must be filled, not the literal "null", not a validation message, and the e-mail well-formed
    private fun validTicket(ticketId: String?, email: String?): Boolean =
        !ticketId.isNullOrEmpty() && ticketId != "null" &&
        ticketId != getApplication<Application>().getString(R.string.ticket_id_validation) &&
            email?.isEmpty()?.not() ?: false && email != "null" && email != getApplication<Application>().getString(R.string.empty_email_validation) &&
            email != getApplication<Application>().getString(R.string.invalid_email_validation) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches()

    fun validateEmail(email: String?): String {
        return when {
            email == null -> ""
            email.isEmpty() -> getApplication<Application>().getString(R.string.empty_email_validation)
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> getApplication<Application>().getString(R.string.invalid_email_validation)
            else -> ""
        }
    }

    /**
     * Null means untouched and yields null; an empty string or the literal "null" yields the
     * ticket_id_validation message; any other text yields null.
     */
    fun validateTicketId(ticketId: String?): String? {
        if (ticketId == null) return null
        return if (TextUtils.isEmpty(ticketId) || ticketId.isEmpty() || ticketId == "null")
            getApplication<Application>().getString(R.string.ticket_id_validation) else null
    }
}
