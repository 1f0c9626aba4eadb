/*
 * Gives queries on the Detail table a typed parent_id column, so a filter names that column once.
 */
package biz.te2.seasonpasses.model;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/** The Detail table's columns that queries name (what DBFlow's processor generates). */
public final class Detail_Table {

    public static final Property<String> parent_id = new Property<>(Detail.class, "parent_id");

    private Detail_Table() {
    }
}
