/*
 * One venue detail row with a label, description and image. Its primary key pairs the JSON id with
 * parent_id, so the same id can be stored once for each venue. Gson fills id, label, description
 * and image, and parentId is set through setParentId.
 */
package biz.te2.seasonpasses.model;

import biz.te2.seasonpasses.database.AppDatabase;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One venue detail of the season pass screens (an image URL, a label, a description), read by Gson
 * from the venue info and stored through DBFlow under its venue (parent_id).
 */
@Table(database = AppDatabase.class)
public class Detail extends BaseModel {

    /** The detail ids the screens read. */
    public enum Id {
        /**
         * Constants are sorted as text, so PASS10 comes before PASS2. Inserting a constant shifts
         * the ordinals of those after it.
         */
        GENERIC_PASS_TOP_IMAGE_URL_STRING,
        PASSES_BARCODE_BUTTON_IMAGE_URL_STRING,
        PASSES_IN_APP_PASS_LOGO_IMAGE_URL_STRING,
        PASSES_NO_PASS_ICON_IMAGE_URL_STRING,
        PASSES_QUICK_CODE_IMAGE_URL_STRING,
        PASSES_TRASH_ICON_IMAGE_URL_STRING,
        PASS_BOTTOM_IMAGE_URL_STRING_GENERIC,
        PASS_BOTTOM_IMAGE_URL_STRING_GOLD,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS1,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS10,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS2,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS3,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS4,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS5,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS6,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS7,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS8,
        PASS_BOTTOM_IMAGE_URL_STRING_PASS9,
        PASS_BOTTOM_IMAGE_URL_STRING_PLATINUM,
        PASS_BOTTOM_IMAGE_URL_STRING_REGULAR,
        /**
         * Each per-type family is a prefix plus a type suffix (GOLD, PLATINUM, REGULAR, GENERIC,
         * WATERPARK or PASS1 to PASS10), but not every family has every suffix.
         */
        PASS_TOP_IMAGE_URL_STRING_GOLD,
        PASS_TOP_IMAGE_URL_STRING_PASS1,
        PASS_TOP_IMAGE_URL_STRING_PASS10,
        PASS_TOP_IMAGE_URL_STRING_PASS2,
        PASS_TOP_IMAGE_URL_STRING_PASS3,
        PASS_TOP_IMAGE_URL_STRING_PASS4,
        PASS_TOP_IMAGE_URL_STRING_PASS5,
        PASS_TOP_IMAGE_URL_STRING_PASS6,
        PASS_TOP_IMAGE_URL_STRING_PASS7,
        PASS_TOP_IMAGE_URL_STRING_PASS8,
        PASS_TOP_IMAGE_URL_STRING_PASS9,
        /**
         * Benefits and display names are the only families with a WATERPARK entry.
         */
        PASS_TYPE_BENEFITS_GENERIC,
        PASS_TYPE_BENEFITS_GOLD,
        PASS_TYPE_BENEFITS_PASS1,
        PASS_TYPE_BENEFITS_PASS10,
        PASS_TYPE_BENEFITS_PASS2,
        PASS_TYPE_BENEFITS_PASS3,
        PASS_TYPE_BENEFITS_PASS4,
        PASS_TYPE_BENEFITS_PASS5,
        PASS_TYPE_BENEFITS_PASS6,
        PASS_TYPE_BENEFITS_PASS7,
        PASS_TYPE_BENEFITS_PASS8,
        PASS_TYPE_BENEFITS_PASS9,
        PASS_TYPE_BENEFITS_PLATINUM,
        PASS_TYPE_BENEFITS_REGULAR,
        PASS_TYPE_BENEFITS_WATERPARK,
        PASS_TYPE_DISPLAY_NAME_GENERIC,
        PASS_TYPE_DISPLAY_NAME_GOLD,
        PASS_TYPE_DISPLAY_NAME_PASS1,
        PASS_TYPE_DISPLAY_NAME_PASS10,
        PASS_TYPE_DISPLAY_NAME_PASS2,
        PASS_TYPE_DISPLAY_NAME_PASS3,
        PASS_TYPE_DISPLAY_NAME_PASS4,
        PASS_TYPE_DISPLAY_NAME_PASS5,
        PASS_TYPE_DISPLAY_NAME_PASS6,
        PASS_TYPE_DISPLAY_NAME_PASS7,
        PASS_TYPE_DISPLAY_NAME_PASS8,
        PASS_TYPE_DISPLAY_NAME_PASS9,
        PASS_TYPE_DISPLAY_NAME_PLATINUM,
        PASS_TYPE_DISPLAY_NAME_REGULAR,
        PASS_TYPE_DISPLAY_NAME_WATERPARK,
        /**
         * The platinum and regular top images, like the generic one, put the type first instead of
         * using the PASS_TOP_IMAGE_URL_STRING_ prefix.
         */
        PLATINUM_PASS_TOP_IMAGE_URL_STRING,
        REGULAR_PASS_TOP_IMAGE_URL_STRING,
        SIGN_UP_BACKGROUND_IMAGE_URL_STRING;
    }

    /**
     * Half of a composite key; id alone does not identify a row across venues.
     */
    @PrimaryKey
    @SerializedName("id")
    String id;

    /**
     * Must be set through setParentId before the row is saved, or this part of its key stays null.
     */
    @PrimaryKey
    @Column(name = "parent_id")
    String parentId;

    @Column
    @SerializedName("label")
    String label;

    @Column
    @SerializedName("description")
    String description;

    @Column
    @SerializedName("image")
    String image;

    public Detail() {
    }

    public String getId() {
        return id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
