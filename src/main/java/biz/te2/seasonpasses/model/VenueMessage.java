/*
 * Stores each venue string as a DBFlow row in AppDatabase, keyed by its message key. Saving again
 * with a key already stored reaches the same row, because the key is the primary key. The Key enum
 * lists the names the screens look strings up by. AppResources.getString matches a constant's name
 * against the server map, so a constant must match the server's key exactly.
 */
package biz.te2.seasonpasses.model;

import biz.te2.seasonpasses.database.AppDatabase;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/** One of the venue's season pass strings, stored by its key. */
@Table(database = AppDatabase.class)
public class VenueMessage extends BaseModel {

    /** The message keys the screens read. */
    public enum Key {
        INSTRUCTION_ADD_PASS_ADD_ANOTHER,
        INSTRUCTION_ADD_PASS_ERROR_ADDING,
        INSTRUCTION_ADD_PASS_SCAN_TICKET,
        INSTRUCTION_ADD_PASS_SUCCESSFULLY_ADDED,
        INSTRUCTION_ADD_PASS_TEXTFIELD_PLACEHOLDER,
        TEXT_PASS_ALREADY_ADDED,
        TEXT_PASS_DETAILS_DELETE_NO,
        TEXT_PASS_DETAILS_DELETE_PASS,
        TEXT_PASS_DETAILS_DELETE_YES,
        TEXT_PASS_DETAILS_DINING_PLAN,
        TEXT_PASS_DETAILS_GENERIC_BENEFITS_TITLE,
        TEXT_PASS_DETAILS_GOLD_BENEFITS_TITLE,
        TEXT_PASS_DETAILS_MEMBER,
        TEXT_PASS_DETAILS_PASS_TYPE,
        TEXT_PASS_DETAILS_PLATINUM_BENEFITS_TITLE,
        TEXT_PASS_DETAILS_REGULAR_BENEFITS_TITLE;
    }

    /**
     * The primary key, so at most one stored value exists per key.
     */
    @PrimaryKey
    String key;

    @Column
    String value;

    /**
     * DBFlow needs this no-argument constructor to build the rows it reads back.
     */
    public VenueMessage() {
    }

    public VenueMessage(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
