/*
 * Season pass record that Gson fills from JSON using the SerializedName keys and that DBFlow
 * stores through BaseModel. The barcode and customer live in their own tables, linked by
 * season_pass_id. They are loaded lazily from this pass's id on first access and then kept in
 * their fields. The add-on list and the addOnType string meet in getAddOnType and save: save
 * copies the first add-on's value into addOnType so the string still answers when the list is
 * absent. delete removes the linked barcode before the pass itself.
 */
package biz.te2.seasonpasses.model;

import biz.te2.seasonpasses.R;
import biz.te2.seasonpasses.SeasonPassModule;
import biz.te2.seasonpasses.model.enums.AddOnType;
import biz.te2.seasonpasses.model.enums.SeasonType;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

public class SeasonPass extends BaseModel implements Serializable {

	/**
	 * Key matched against season_pass_id when the barcode and customer are looked up, so it must
	 * hold the right value before those getters first run.
	 */
	long id;
	
    boolean isNew;

	/**
	 * Fallback used by getAddOnType when addOns has no usable first entry; set by save or
	 * setAddOnType.
	 */
	private String addOnType;

	@SerializedName("expirationDate")
	private DateTime date;

    @SerializedName("seasonPassType")
	private SeasonType seasonType;

    @SerializedName("ticketType")
	private String ticketType;

    @SerializedName("visitCount")
	private int visitCount;

    @SerializedName("passDescription")
    String passDescription;
	
    @SerializedName("barcode")
    Barcode barcode;
	
    @SerializedName("customer")
    Customer customer;

    @SerializedName("addOns")
    private List<AddOnType> addOns;

	public SeasonPass() {
	}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setSeasonType(SeasonType seasonType) {
        this.seasonType = seasonType;
    }

    public void setTicketType(String ticketType) {
        this.ticketType = ticketType;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setAddOns(List<AddOnType> addOns) {
        this.addOns = addOns;
    }

    public String getPassDescription() {
        return passDescription;
    }

    public void setPassDescription(String passDescription) {
        this.passDescription = passDescription;
    }

    public void setBarcode(Barcode barcode) {
        this.barcode = barcode;
    }

    public Customer getCustomer() {
        // The query runs only while the field is null, and if no row matches the field stays null,
        // so every later call queries again.
        if (customer == null) {
            customer = SQLite.select()
                    .from(Customer.class)
                    .where(Customer_Table.season_pass_id.is(id))
                    .querySingle();
        }
        return customer;
    }

    public List<AddOnType> getAddOns() {
        return addOns;
    }

    public Barcode getBarcode() {
        if (barcode == null) {
            barcode = new Select()
                    .from(Barcode.class)
                    .where(Barcode_Table.season_pass_id.is(id))
                    .querySingle();
        }
        return barcode;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public DateTime getDate() {
		return date;
	}

    public SeasonType getSeasonType() {
        return seasonType;
    }

    public String getTicketType() {
        return ticketType;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public boolean getIsNew() {
        return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

    /**
     * Precedence is the first add-on's value, then the stored string, then the localized "none"
     * text. Example: one add-on with value "a" and addOnType "b" gives "a"; a null list with
     * addOnType "b" gives "b"; both null gives the none text.
     */
    public String getAddOnType() {
	    if(addOns != null && addOns.size() > 0 && addOns.get(0) != null)
	        return addOns.get(0).getValue();
        if(addOnType != null && !addOnType.isEmpty())
            return addOnType;
        // The fallback text is read through the SeasonPassModule singleton's context.
        return SeasonPassModule.Companion.getInstance().getContext().getString(R.string.none);
    }

    public void setAddOnType(String addOnType) {
        this.addOnType = addOnType;
    }

    @Override
    public boolean save() {
	    // Copying the first add-on's value here means that a later instance whose addOns is null
	    // can still report it through addOnType.
	    if(addOns != null && addOns.size() > 0 && addOns.get(0) != null)
	        addOnType = addOns.get(0).getValue();
        super.save();
        // Returns true whatever super.save reported.
        return true;
    }

	@Override
	public boolean delete() {
		// getBarcode queries by id when the field is empty, so a barcode that was never loaded is
		// still found and deleted.
		Barcode passBarcode = getBarcode();
		if (passBarcode != null)
			passBarcode.delete();
		super.delete();
		return true;
	}
}
