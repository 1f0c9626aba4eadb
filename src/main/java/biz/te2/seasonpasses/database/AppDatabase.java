/*
 * Declares the DBFlow database that Barcode, Customer and Detail name as theirs; VERSION is its
 * schema version.
 */
package biz.te2.seasonpasses.database;

import com.raizlabs.android.dbflow.annotation.Database;

/** The season pass module's DBFlow database. */
@Database(name = AppDatabase.NAME, version = AppDatabase.VERSION)
public class AppDatabase {
    public static final String NAME = "SeasonPassDatabase";
    public static final int VERSION = 1;
}
