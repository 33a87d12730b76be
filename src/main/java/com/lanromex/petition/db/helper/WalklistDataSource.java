/*
 * Reads and writes walklist subjects through the writable database of the shared
 * GRUDatabaseHelper. Each public query first opens the connection if the field is unset or closed,
 * then queries the Walklist table (or the ColoredWalklist view in getWalklist). It moves the
 * cursor to its first row and hands it to cursorToWalklist, which turns each row into a Subject.
 * insertWalklist goes the other way inside one transaction. The methods end by calling close(),
 * which does nothing, so the helper's single connection stays open and is reused across calls and
 * across instances of this class.
 */
package com.lanromex.petition.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.lanromex.petition.models.KnockStatus;
import com.lanromex.petition.models.Subject;
import com.lanromex.petition.models.Walklist;
import com.lanromex.petition.utils.Performance;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * DB wrapper Object for Walklist members
 */
public class WalklistDataSource {
    private static final String TAG = WalklistDataSource.class.getName();
    private static final Logger LOGGER = Logger.getLogger(TAG);

    // Database fields
    private SQLiteDatabase database;
    /**
     * Taken from getInstance, so every WalklistDataSource shares one helper and therefore one
     * connection.
     */
    private GRUDatabaseHelper dbHelper;


    public WalklistDataSource(Context context) {
        dbHelper = GRUDatabaseHelper.getInstance(context);
    }


    /**
     * getWritableDatabase returns the helper's cached connection while it is open, so repeated
     * calls do not create new connections.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }


    /**
     * Rows come from the ColoredWalklist view, sorted by Status descending. A null cursor yields
     * null, and any exception is printed and also yields null.
     */
    public Walklist getWalklist() {
        if (database == null || !database.isOpen()) {
            open();
        }
        try {
            long start = System.currentTimeMillis();

            // The read runs inside a transaction that is never marked successful, so
            // endTransaction in the finally block only ends it. The finally block also runs on the
            // early null return.
            database.beginTransaction();

            Cursor cursor = database.rawQuery(
                    "Select * from " + GRUDatabaseHelper.CUSTOM_WALKLIST_VIEW + " order by " + GRUDatabaseHelper.COLUMN_STATUS + " DESC", null);
            if (cursor == null) {
                return null;
            }
            // cursorToWalklist reads from the current row, so the cursor must be moved first. On
            // an empty result moveToFirst leaves the cursor after the last row, and an empty
            // Walklist comes back.
            cursor.moveToFirst();
            Walklist walklist = cursorToWalklist(cursor);
            if (walklist != null) {
                LOGGER.debug("WalklistDataSource getWalklist cursorToWalklist size: "
                        + walklist.size() + " walklist.getSubjects() size: " + walklist.getSubjects().size() );
            } else {
                LOGGER.debug("WalklistDataSource getWalklist cursorToWalklist is null");
            }
            Performance.end(start, "Fetching walklist from database");
            cursor.close();
            close();
            return walklist;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return null;
    }

    /**
     * Precondition: the cursor is already on its first row, and the loop reads until isAfterLast.
     * Every column except Colorname is looked up without a -1 check, so the cursor is expected to
     * contain all of them.
     */
    private Walklist cursorToWalklist(Cursor cursor) {
        Walklist walklist = new Walklist();
        List<Subject> subjectList = new ArrayList<Subject>();
        Gson gson = new Gson();
        while (!cursor.isAfterLast()) {
            Subject subject = new Subject(cursor.getInt(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_ID)));

            subject.setHid(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_HID)));
            subject.setFirstName(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_FIRSTNAME)));
            subject.setLastName(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LASTNAME)));
            subject.setSalutation(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_SALUTATION)));
            subject.setSuffix(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_SUFFIX)));
            subject.setCity(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_CITY)));
            subject.setAddressLine1(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_ADDRESS)));
            subject.setAddressLine2(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_APARTMENT)));
            subject.setState(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_STATE)));
            subject.setZip(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_ZIP)));

            subject.setEmail(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_EMAIL)));
            subject.setPhone(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_PHONE)));
            subject.setCellPhone(cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_CELL)));
            // Read back from the integer that insertWalklist writes from getLocalId.
            subject.setKnockedStatus(KnockStatus.fromId(cursor.getInt(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_STATUS))));

            subject.setEven(cursor.getInt(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_EVEN)));

            subject.setLocation(cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LOCATION)));
            // getDouble gives 0.0 for a NULL column, so a subject saved without coordinates comes
            // back as the string "0.0". insertWalklist in turn treats "0.0" as no coordinates.
            subject.setLatitude(Double.toString(cursor.getDouble(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LATITUDE))));
            subject.setLongitude(Double.toString(cursor.getDouble(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LONGITUDE))));

            // Other holds JSON text. Gson parses it into a LinkedHashMap, which keeps the key
            // order, and the raw text is kept alongside. A NULL column gives a null map.
            String otherJSON = cursor.getString(cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_OTHER));
            subject.setOtherFieldsMapping(gson.fromJson(otherJSON, LinkedHashMap.class));
            subject.setOtherJSON(otherJSON);
            try{
               // The -1 check lets the same mapper work whether or not the cursor includes
               // Colorname. A missing column or a NULL value leaves the subject's color unset.
               int index = cursor.getColumnIndex(GRUDatabaseHelper.COLUMN_COLOR_NAME);
               if(index!=-1){
                   String color = cursor.getString(index);
                   if(color!=null){
                   Log.d("color", "sk color : " + color);
                   subject.setColor(color);
               }
               }
           }catch(CursorIndexOutOfBoundsException e){
            e.printStackTrace();
           }
            subjectList.add(subject);

            cursor.moveToNext();
        }
        walklist.setSubjects(subjectList);
        return walklist;
    }

    /**
     * Writes every subject in one transaction, and a null list returns 0 without touching the
     * database. The location argument is stored in the Location column of every row written by
     * this call.
     */
    public long insertWalklist(List<Subject> walk,  String location) throws SQLException {

        long result = 0;
        if (walk == null) {
            return result;
        }

        Gson gson = new Gson();
        // update database walklist
        try {
            if (database == null || !database.isOpen()) {
                open();
            }

            database.beginTransaction();
            // Each subject becomes one insert with CONFLICT_REPLACE. A row that clashes with an
            // existing row on a unique constraint replaces that row instead of failing.
            for (Subject sub : walk) {
                ContentValues args = new ContentValues();


                args.put(GRUDatabaseHelper.COLUMN_HID, sub.getHid());

                args.put(GRUDatabaseHelper.COLUMN_FIRSTNAME, sub.getFirstName());

                args.put(GRUDatabaseHelper.COLUMN_LASTNAME, sub.getLastName());

                args.put(GRUDatabaseHelper.COLUMN_SALUTATION, sub.getSalutation());

                args.put(GRUDatabaseHelper.COLUMN_SUFFIX, sub.getSuffix());

                args.put(GRUDatabaseHelper.COLUMN_CITY, sub.getCity());

                args.put(GRUDatabaseHelper.COLUMN_ADDRESS, sub.getAddressLine1());

                args.put(GRUDatabaseHelper.COLUMN_APARTMENT, sub.getAddressLine2());

                args.put(GRUDatabaseHelper.COLUMN_STATE, sub.getState());

                args.put(GRUDatabaseHelper.COLUMN_ZIP, sub.getZip());

                args.put(GRUDatabaseHelper.COLUMN_EMAIL, sub.getEmail());

                args.put(GRUDatabaseHelper.COLUMN_PHONE, sub.getPhone());

                args.put(GRUDatabaseHelper.COLUMN_CELL, sub.getCellPhone());

                args.put(GRUDatabaseHelper.COLUMN_STATUS, sub.getKnockStatus().getLocalId());

                // Stored as 1 or 0, the values that getWalklistForEven and getWalklistForOdd
                // filter on.
                if (sub.isHouseNumberEven()) {
                    args.put(GRUDatabaseHelper.COLUMN_EVEN, 1);
                } else {
                    args.put(GRUDatabaseHelper.COLUMN_EVEN, 0);
                }

                args.put(GRUDatabaseHelper.COLUMN_LOCATION, location);



                // handle potential null values in coordinates
                if (sub.getLatitude() != null && sub.getLongitude() != null
                        && !sub.getLatitude().equals("0.0") && !sub.getLongitude().equals("0.0")) {
                    // Coordinates are written only when both are present and neither is the text
                    // "0.0"; otherwise the columns are left out of the insert. If parsing fails
                    // part way, e.g. latitude "40.1" with longitude "abc", the latitude is already
                    // in args and is written while the longitude is not.
                    try {
                        args.put(GRUDatabaseHelper.COLUMN_LATITUDE, Double.valueOf(sub.getLatitude()));
                        args.put(GRUDatabaseHelper.COLUMN_LONGITUDE, Double.valueOf(sub.getLongitude()));
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }

                args.put(GRUDatabaseHelper.COLUMN_OTHER, gson.toJson(sub.getOtherFieldsMapping()));
                // This writes the Color column, while cursorToWalklist reads the color from
                // Colorname.
                args.put(GRUDatabaseHelper.COLUMN_COLOR,sub.getColor());

                if (args.size() != 0) {
                    System.currentTimeMillis();
                    // insertWithOnConflict returns -1 on failure. Turning that into an
                    // SQLException sends control to the catch, and the transaction is then ended
                    // without being marked successful, which rolls back every row this call has
                    // inserted so far.
                    if (database.insertWithOnConflict(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, args, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                        throw new SQLException("Something strange happened and this shouldn't have happened.");
                    }
                }
            }

            // Reached only after every subject is inserted, so the batch commits all or nothing.
            database.setTransactionSuccessful();

        } catch (SQLException e) {
            LOGGER.error("Unable to Update: " + e.getMessage(), e);
            Throwable innerE = e.getCause();
            if (innerE != null) {
                LOGGER.error("Inner: " + innerE.getMessage(), innerE);
            }
            // The exception is logged with its cause and rethrown, and the finally block still
            // ends the transaction. Other runtime exceptions, such as one from a subject with no
            // knock status, skip this catch but still pass through the finally.
            throw e;
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Deletes every row of Walklist. An SQLException is printed and not passed on to the caller.
     */
    public void clearWalklist() {
        if (database == null || !database.isOpen()) {
            open();
        }
        try {
            database.execSQL("delete from " + GRUDatabaseHelper.TABLE_WALKLIST);
        } catch (SQLException e) {
            e.printStackTrace();
        }
         close();
    }

    /**
     * A null or empty argument returns every row. Otherwise it does a prefix match: "Sm" becomes
     * the pattern "Sm%", which matches "Smith". Both cases sort by last name. SQLite's LIKE
     * ignores ASCII case by default, and a % or _ inside the argument acts as a wildcard.
     */
    public Walklist getLastNamesFromWalklist(String letters) {
        if (database == null || !database.isOpen()) {
            open();
        }
        Cursor cursor;

        if (letters == null || letters.length() == 0) {
            cursor = database.query(GRUDatabaseHelper.TABLE_WALKLIST,
                    null, null, null, null, null,
                    GRUDatabaseHelper.COLUMN_LASTNAME + " asc");
        } else {
            cursor = database.query(GRUDatabaseHelper.TABLE_WALKLIST,
                    null, GRUDatabaseHelper.COLUMN_LASTNAME + " like ?", new String[]{letters + "%"},
                    null, null, GRUDatabaseHelper.COLUMN_LASTNAME + " asc");
        }

        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist;
    }

    /**
     * Grouping on LastName returns each name once, sorted. Unlike getDistinctLastNames, a NULL
     * name is not filtered out.
     */
    public ArrayList<String> getAllLastNames() {
        if (database == null || !database.isOpen()) {
            open();
        }
        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = database.query(GRUDatabaseHelper.TABLE_WALKLIST,
                new String[]{GRUDatabaseHelper.COLUMN_LASTNAME}, null, null,
                GRUDatabaseHelper.COLUMN_LASTNAME, null,
                GRUDatabaseHelper.COLUMN_LASTNAME + " asc");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String cell = cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LASTNAME));
            result.add(cell);
            cursor.moveToNext();
        }

        cursor.close();
        close();
        return result;
    }

    public ArrayList<String> getDistinctLastNames() {
        if (database == null || !database.isOpen()) {
            open();
        }
        ArrayList<String> result = new ArrayList<String>();
        String sql = "SELECT DISTINCT " + GRUDatabaseHelper.COLUMN_LASTNAME + " FROM "
                + GRUDatabaseHelper.TABLE_WALKLIST + " ORDER BY "
                + GRUDatabaseHelper.COLUMN_LASTNAME + " ASC";
        Cursor cursor = database.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String cell = cursor.getString(cursor
                    .getColumnIndex(GRUDatabaseHelper.COLUMN_LASTNAME));
            // Drops both SQL NULL and the literal text "null".
            if (cell != null && !cell.equals("null")) {
                result.add(cell);
            }
            cursor.moveToNext();
        }
        cursor.close();
        close();
        return result;
    }

    /**
     * Filters on Even = 1 and sorts by Status descending; getWalklistForOdd does the same with 0.
     */
    public Walklist getWalklistForEven() {
        if (database == null || !database.isOpen()) {
            open();
        }
        String whereClause = GRUDatabaseHelper.COLUMN_EVEN + "=?";
        String[] whereArgs = new String[]{"1"};
        Cursor cursor = database.query(GRUDatabaseHelper.TABLE_WALKLIST, null, whereClause,
                whereArgs, null, null, GRUDatabaseHelper.COLUMN_STATUS + " desc");
        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist;
    }

    public Walklist getWalklistForOdd() {
        if (database == null || !database.isOpen()) {
            open();
        }
        String whereClause = GRUDatabaseHelper.COLUMN_EVEN + "=?";
        String[] whereArgs = new String[]{"0"};
        Cursor cursor = database.query(GRUDatabaseHelper.TABLE_WALKLIST, null, whereClause,
                whereArgs, null, null, GRUDatabaseHelper.COLUMN_STATUS + " desc");
        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist;
    }

    /**
     * even is 0 or 1 to filter on the Even column, or 2 for both. The street may match anywhere in
     * Address, and knocked must equal Status. For example, "Oak" with even 1 and knocked "2" gives
     * Address like "%Oak%", Even = "1" and Status = "2". DISTINCT drops only rows that are
     * identical in every column.
     */
    public List<Subject> getWalklistForStreetAndHouse(String streetname, int even,String knocked) {
        if (database == null || !database.isOpen()) {
            open();
        }
        // even == 2 means both even and odd house numbers
        Cursor cursor;
        if(even==2) {
         cursor = database
                .query(true, GRUDatabaseHelper.TABLE_WALKLIST,
                        null, GRUDatabaseHelper.COLUMN_ADDRESS + " like ? and "+GRUDatabaseHelper.COLUMN_STATUS+"=?",
                        new String[]{"%" + streetname + "%",knocked}, null, null,
                        GRUDatabaseHelper.COLUMN_STATUS
                                + " desc", null);}
        else {
             cursor = database
                    .query(true, GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_ADDRESS + " like ? and "+ GRUDatabaseHelper.COLUMN_EVEN+"=? and "+GRUDatabaseHelper.COLUMN_STATUS+" =?",
                            new String[]{"%" + streetname + "%",even+"",knocked}, null, null,
                            GRUDatabaseHelper.COLUMN_STATUS
                                    + " desc", null);
        }

        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();

        return walklist.getSubjects();
    }

    /**
     * Uses the same street and parity filter as the overload above, but without the Status
     * condition or DISTINCT.
     */
    public List<Subject> getWalklistForStreetAndHouse(String streetname, int even) {
        if (database == null || !database.isOpen()) {
            open();
        }

        Cursor cursor;
        if(even==2) {
            cursor = database
                    .query(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_ADDRESS + " like ? ",
                            new String[]{"%" + streetname + "%"}, null, null,
                            GRUDatabaseHelper.COLUMN_STATUS
                                    + " desc");}
        else {
            cursor = database
                    .query(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_ADDRESS + " like ? and "+ GRUDatabaseHelper.COLUMN_EVEN+"=? ",
                            new String[]{"%" + streetname + "%",even+""}, null, null,
                            GRUDatabaseHelper.COLUMN_STATUS
                                    + " desc");
        }

        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();

        return walklist.getSubjects();
    }

    /**
     * Unlike getLastNamesFromWalklist, this matches the letters anywhere in the last name, so "mi"
     * finds "Smith". It also requires Status to equal knocked.
     */
    public List<Subject> getWalklistForLastName(String knocked, String letter) {
        if (database == null || !database.isOpen()) {
            open();
        }

        Cursor cursor = database
                .query(GRUDatabaseHelper.TABLE_WALKLIST,
                        null, GRUDatabaseHelper.COLUMN_LASTNAME + " like ? and "+GRUDatabaseHelper.COLUMN_STATUS+"=?",
                        new String[]{"%" + letter + "%",knocked}, null, null,
                        GRUDatabaseHelper.COLUMN_LASTNAME + " ASC");

        cursor.moveToFirst();

        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist.getSubjects();
    }

    /**
     * Filters on Status and, unless even is 2, on the Even column. Results are sorted by last name
     * instead of status.
     */
    public List<Subject> getWalklistForKnockAndHouse(String knocked, int even) {
        if (database == null || !database.isOpen()) {
            open();
        }

        Cursor cursor;
        if(even==2) {
            cursor = database
                    .query(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_STATUS + "=?",
                            new String[]{knocked}, null, null,
                            GRUDatabaseHelper.COLUMN_LASTNAME
                                    + " asc");}
        else {
            cursor = database
                    .query(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_EVEN+"=? and "+GRUDatabaseHelper.COLUMN_STATUS+" =?",
                            new String[]{even+"",knocked}, null, null,
                            GRUDatabaseHelper.COLUMN_LASTNAME
                                    + " asc");
        }

        cursor.moveToFirst();
        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist.getSubjects();


    }

    /**
     * Substring match on last name with no status filter, sorted by last name ascending.
     */
    public List<Subject> getWalklistForLastName(String letter) {
        if (database == null || !database.isOpen()) {
            open();
        }

            Cursor cursor = database
                    .query(GRUDatabaseHelper.TABLE_WALKLIST,
                            null, GRUDatabaseHelper.COLUMN_LASTNAME + " like ? ",
                            new String[]{"%" + letter + "%"}, null, null,
                            GRUDatabaseHelper.COLUMN_LASTNAME + " asc");


        cursor.moveToFirst();

        Walklist walklist = cursorToWalklist(cursor);
        cursor.close();
        close();
        return walklist.getSubjects();
    }


    /**
     * Empty, so the close() call at the end of each method leaves the shared connection open for
     * the next call. The open check at the start of each method reopens only if something else has
     * closed the connection.
     */
    public void close() {
        // The shared database connection is deliberately left open.
    }
}
