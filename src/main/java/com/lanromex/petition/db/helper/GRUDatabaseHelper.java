/*
 * Supplies one process-wide SQLiteOpenHelper for the database file lanromex.db, plus the table,
 * view and column names that query code uses to build SQL. Its create, upgrade and downgrade
 * callbacks are empty, so it builds no schema itself. The tables must already be in the file it
 * opens, such as the one DatabaseInstaller copies from assets to the same database path.
 */
package com.lanromex.petition.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GRUDatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "lanromex.db";
	/**
	 * A file whose stored version differs from this one goes to onUpgrade or onDowngrade below,
	 * and both do nothing.
	 */
	private static final int DATABASE_VERSION = 1;

    /**
     * "_id" is the row key name that Android's CursorAdapter classes expect.
     */
    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_STATUS = "Status";

    // Name of table
    public static final String TABLE_WALKLIST = "Walklist";

    // Name of the view
    public static final String CUSTOM_WALKLIST_VIEW = "ColoredWalklist";
    //Add color column
    public static final String COLUMN_COLOR = "Color";

    public static final String COLUMN_COLOR_NAME = "Colorname";

    // Walklist Columns
    public static final String COLUMN_HID = "Hid"; // HID -Lanromex HQ
    // level
    // identifier
    public static final String COLUMN_FIRSTNAME = "FirstName"; // Column
    // for
    // voter's
    // First
    // Name
    public static final String COLUMN_LASTNAME = "LastName";

    public static final String COLUMN_SALUTATION = "Salutation";

    public static final String COLUMN_SUFFIX = "Suffix";

    public static final String COLUMN_CITY = "City";

    public static final String COLUMN_ADDRESS = "Address";

    public static final String COLUMN_APARTMENT = "Apartment";

    public static final String COLUMN_STATE = "State";

    public static final String COLUMN_ZIP = "ZIP"; // zip column name

    public static final String COLUMN_EMAIL = "Email";

    public static final String COLUMN_PHONE = "Phone";

    public static final String COLUMN_CELL = "CellPhone";

    public static final String COLUMN_OTHER = "Other";

    public static final String COLUMN_EVEN = "Even";

    public static final String COLUMN_LOCATION = "Location";

    public static final String COLUMN_LATITUDE = "Latitude";

    public static final String COLUMN_LONGITUDE = "Longitude";
	
	private static GRUDatabaseHelper mDBHelper = null;
	
	private String databasePath;
	private Context context;

	public GRUDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so that two threads calling this at the same time still get one instance; the
	 * context passed on later calls is ignored.
	 */
	public static synchronized GRUDatabaseHelper getInstance(Context context) {
		if (mDBHelper == null) {
			// The application context is kept so that the shared helper does not hold on to a
			// shorter-lived Activity context.
			mDBHelper = new GRUDatabaseHelper(context.getApplicationContext());
		}
		return mDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * The empty body replaces SQLiteOpenHelper's default, which throws when the file's version is
	 * higher than DATABASE_VERSION.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {				
		
	}

}
