/*
 * Table row with a pass holder's first name, last name and image source, which Gson reads under
 * their JSON keys. DBFlow stores them under an autoincremented id, and season_pass_id can be set
 * through the setter.
 */
package biz.te2.seasonpasses.model;

import biz.te2.seasonpasses.database.AppDatabase;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/** A pass holder, stored in its own table and linked to the pass by season_pass_id. */
@Table(database = AppDatabase.class)
public class Customer extends BaseModel implements Serializable {

    @PrimaryKey(autoincrement = true)
    long id;

    @Column
    @SerializedName("firstName")
    String firstName;

    @Column
    @SerializedName("lastName")
    String lastName;

    @Column
    @SerializedName("imageSource")
    String imageSource;

    @Column(name = "season_pass_id")
    long seasonPassId;

    /**
     * transient keeps this back reference out of Java serialization and Gson. With no column it is
     * not stored, so a loaded customer has it null until setSeasonPass is called.
     */
    transient SeasonPass seasonPass;

    public Customer() {
    }

    /**
     * May be null; the pass list shows a missing name as empty text.
     */
    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageSource() {
        return imageSource;
    }

    public long getSeasonPassId() {
        return seasonPassId;
    }

    public void setSeasonPassId(long seasonPassId) {
        this.seasonPassId = seasonPassId;
    }

    public SeasonPass getSeasonPass() {
        return seasonPass;
    }

    public void setSeasonPass(SeasonPass seasonPass) {
        this.seasonPass = seasonPass;
    }
}
