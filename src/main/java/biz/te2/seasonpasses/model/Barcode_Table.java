/*
 * Lets queries filter Barcode rows by season_pass_id, for example every barcode of one pass. The
 * private constructor prevents instances.
 */
package biz.te2.seasonpasses.model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** The Barcode table's columns that queries name (what DBFlow's processor generates). */
public final class Barcode_Table {

    public static final Property<Long> season_pass_id = new Property<>(Barcode.class, "season_pass_id");

    private Barcode_Table() {
    }
}
