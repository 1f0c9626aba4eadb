/*
 * Lets queries filter Customer rows by season_pass_id, for example the holder of one pass. The
 * private constructor prevents instances.
 */
package biz.te2.seasonpasses.model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** The Customer table's columns that queries name (what DBFlow's processor generates). */
public final class Customer_Table {

    public static final Property<Long> season_pass_id = new Property<>(Customer.class, "season_pass_id");

    private Customer_Table() {
    }
}
