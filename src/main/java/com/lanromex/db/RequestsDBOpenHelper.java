/*
 * Stores queued HTTP requests and their headers in a local SQLite database and tracks the sending
 * status of each request. One shared helper from getInstance owns two tables: one row per request,
 * and one row per header linked to its request by the request id. Requests are inserted together
 * with their headers in one transaction. retrieveRequestIDsForSending claims every unsynchronized
 * row by marking it in progress, and the status setters then move each row to synchronized, back
 * to unsynchronized, or to permanently failed. retrieveRequestByID rebuilds a Request from a join
 * of the two tables, and exportRequestDatabase passes every stored request to the operation log.
 */
package com.lanromex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanromex.models.Request;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.log4j.Logger;

public class RequestsDBOpenHelper extends SQLiteOpenHelper {
	// Members to maintain the singleton instance of the db adapter
	private static RequestsDBOpenHelper mInstance;
	/**
	 * Synchronized so that concurrent first calls create only one helper. Later calls return that
	 * same instance and ignore the context they pass.
	 */
	public static synchronized RequestsDBOpenHelper getInstance(Context ctx) {
		if (mInstance == null) {
			// Make sure the adapter can always access the application context
			mInstance = new RequestsDBOpenHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}
	

	/**
	 * The value that SQLite insert calls return when no row was written; throwIfFailed compares
	 * against it.
	 */
	public static final long FAILED_REQUEST = -1;
	public static final String TAG = "RequestsDBOpenHelper"; 
	
	/**
	 * Status codes stored in the synchronized column. A row goes from 0 to 1 when it is claimed
	 * for sending, and then to 2, back to 0, or to 3.
	 */
	public static final Integer UNSYCHRONIZED = 0;
	public static final Integer IN_PROGRESS = 1;
	public static final Integer SYNCHRONIZED = 2;
	public static final int PERMANENTLY_FAILED = 3;
	
	// database meta data
	private static final String DATABASE_NAME = "requests.db";
	/**
	 * Raising this number makes onUpgrade drop both tables, which discards every stored request.
	 */
	private static final int DATABASE_VERSION = 3;
	// Table names
	public static final String REQUEST_DATABASE_TABLE = "RequestTable";
	public static final String HEADER_DATABASE_TABLE = "HeaderTable";

	// Foreign key to link header to a request
	public static final String KEY_HEADER_REQUEST_FK = "REQUEST_ID";
	// Headers table column names
	public static final String KEY_HEADER_NAME = "HEADER_NAME";
	public static final String KEY_HEADER_ID = "_id";
	public static final String KEY_HEADER_VALUE = "HEADER_VALUE";
	public static final List<String> HEADER_COLUMN_NAMES = new ArrayList<String>();
	static {
		HEADER_COLUMN_NAMES.add(KEY_HEADER_ID);
		HEADER_COLUMN_NAMES.add(KEY_HEADER_NAME);
		HEADER_COLUMN_NAMES.add(KEY_HEADER_VALUE);
		HEADER_COLUMN_NAMES.add(KEY_HEADER_REQUEST_FK);
	}

	// Table column names
	public static final String KEY_REQUEST_TARGET_URL = "TARGET_URL_COLUMN"; 
	public static final String KEY_REQUEST_VERB = "REQUEST_VERB_COLUMN";
	public static final String KEY_REQUEST_JSON_BODY = "JSON_BODY_COLUMN";
	public static final String KEY_REQUEST_ID = "_id";
	public static final String KEY_REQUEST_SYNCHRONIZED = "SYNCHRONIZED_COLUMN";
	
	public static final List<String> REQUEST_COLUMN_NAMES = new ArrayList<String>();
	static {
		REQUEST_COLUMN_NAMES.add(KEY_REQUEST_ID);
		REQUEST_COLUMN_NAMES.add(KEY_REQUEST_JSON_BODY);
		REQUEST_COLUMN_NAMES.add(KEY_REQUEST_TARGET_URL);
		REQUEST_COLUMN_NAMES.add(KEY_REQUEST_VERB);
		REQUEST_COLUMN_NAMES.add(KEY_REQUEST_SYNCHRONIZED);
	}
	
	/**
	 * Prefixes a column with its table name. Both tables have an _id column, so the join needs
	 * qualified names to tell them apart.
	 */
	private static String requestColumn(String key) {
		return REQUEST_DATABASE_TABLE + "." + key;
	}
	private static String headerColumn(String key) {
		return HEADER_DATABASE_TABLE + "." + key;
	}
	
	// Database query metadata
	private static final String[] RESULTS_COLUMNS = { 
		requestColumn(KEY_REQUEST_ID), 
		requestColumn(KEY_REQUEST_JSON_BODY),
		requestColumn(KEY_REQUEST_TARGET_URL),
		requestColumn(KEY_REQUEST_VERB),
		requestColumn(KEY_REQUEST_SYNCHRONIZED),
		headerColumn(KEY_HEADER_NAME),
		headerColumn(KEY_HEADER_VALUE)
	};
	/**
	 * Only the id and status columns, for queries that need no body or headers.
	 */
	private static final String[] RESULTS_COLUMNS_SHORT = { 
		requestColumn(KEY_REQUEST_ID), 
		requestColumn(KEY_REQUEST_SYNCHRONIZED)
	};
	/**
	 * The left outer join keeps requests that have no header rows. Each matching header produces
	 * its own row, with the request columns repeated on every row.
	 */
	private static final String BOTH_DATABASE_TABLE_JOIN = 
			REQUEST_DATABASE_TABLE + " LEFT OUTER JOIN " + HEADER_DATABASE_TABLE + " ON " +
			"(" + REQUEST_DATABASE_TABLE +  "." + KEY_REQUEST_ID + "=" +
			 HEADER_DATABASE_TABLE + "." + KEY_HEADER_REQUEST_FK + ")";
	/**
	 * Unqualified, for updates that touch the request table alone; REQUEST_KEY_WHERE is the
	 * qualified form used on the join.
	 */
	private static final String KEY_WHERE = KEY_REQUEST_ID + "=?";
	private static final String REQUEST_KEY_WHERE = requestColumn(KEY_REQUEST_ID) + "=?";
	
	private static final String SYNCHRONIZED_VALUE_WHERE =
			requestColumn(KEY_REQUEST_SYNCHRONIZED) + "=?";
	// the ID list is filled in with the numeric IDs themselves
	private static final String SYNCHRONIZED_VALUE_WITH_IDS_WHERE =
			requestColumn(KEY_REQUEST_SYNCHRONIZED) + "=? AND " + KEY_REQUEST_ID + " IN (%s)";
	
	// Database Table creation SQL statements
	private static final String REQUEST_DATABASE_CREATE = 
			"create table " + 
			REQUEST_DATABASE_TABLE + " (" +
			KEY_REQUEST_ID + " integer primary key autoincrement, " +
			KEY_REQUEST_JSON_BODY + " text not null, " +
			KEY_REQUEST_TARGET_URL + " text not null, " +
			KEY_REQUEST_VERB + " text not null, " +
			KEY_REQUEST_SYNCHRONIZED + " integer not null);";

	/**
	 * Each header row points at a request id. dropDatabase removes this table first because it
	 * refers to the request table.
	 */
	private static final String HEADER_DATABASE_CREATE = 
			"create table " + 
			HEADER_DATABASE_TABLE  + " (" +
			KEY_HEADER_ID + " integer primary key autoincrement, " +
			KEY_HEADER_NAME + " text not null, " +
			KEY_HEADER_VALUE + " text not null, " +
			KEY_HEADER_REQUEST_FK + " INTEGER, " +
			"FOREIGN KEY(" + KEY_HEADER_REQUEST_FK + ") REFERENCES " +
			REQUEST_DATABASE_TABLE + "("+ KEY_REQUEST_ID + ")" +
			");";
	
	// Context
	private Context mContext; 
	private static final Logger LOGGER = Logger.getLogger(TAG);
	private final DBLogger operationLog = new DBLogger();
	
	/**
	 * Private, so instances come only from getInstance, which passes the application context.
	 */
	private RequestsDBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
	}
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDatabase(db);
	}
	
	
	/**
	 * The request table is created first because the header table's foreign key names it.
	 */
	private void createDatabase(SQLiteDatabase db) {
		db.execSQL(REQUEST_DATABASE_CREATE);
		db.execSQL(HEADER_DATABASE_CREATE);
		LOGGER.debug("Creating Request database");
		operationLog.logCreate();
	}
	
	
	/**
	 * Both version numbers are ignored: every upgrade drops all data and rebuilds empty tables.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropDatabase(db);
		onCreate(db);
	}
	
	private void dropDatabase(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + HEADER_DATABASE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + REQUEST_DATABASE_TABLE);
		operationLog.logDrop();
		LOGGER.debug("Dropping SQL database");
	}
	

	// Inserts a new request into the database
	public void insertRequest(Request request) {
		// A null request is logged and then ignored, with nothing written.
		if (request == null) {
			LOGGER.error("Someone tried to insert a null request");
			return;
		}
		ContentValues requestContents = request.toRequestContentValues();
		ContentValues[] headerContents = request.toHeaderContentValues();
		insertRequest(requestContents, headerContents);
	}


	/**
	 * Helper method for inserting a db request into the database.
	 * Handles request and header insertion
	 */
	public void insertRequest(ContentValues requestValues, ContentValues[] headerValues) {
		// Values are logged before the write, so attempts that later roll back still appear in the
		// log.
		operationLog.logRequest(requestValues, DBLogger.OperationType.INSERT);
		for (ContentValues headerVals : headerValues) {
			operationLog.logRequest(headerVals, DBLogger.OperationType.INSERT);
		}
		operationLog.logNewRequest(requestValues, headerValues);
		SQLiteDatabase mDb = getWritableDatabase();
		mDb.beginTransaction();
		try {
			// insertOrThrow throws on an SQL error, and throwIfFailed also catches a -1 return.
			// Any exception skips setTransactionSuccessful, so endTransaction rolls back the
			// request and every header already inserted.
			long requestId = mDb.insertOrThrow(REQUEST_DATABASE_TABLE, null, requestValues);
			throwIfFailed(requestId);
			for (ContentValues contentValues : headerValues) {
				// link header to the request
				contentValues.put(KEY_HEADER_REQUEST_FK, requestId);
				long headerResult = mDb.insertOrThrow(HEADER_DATABASE_TABLE, null, contentValues);
				throwIfFailed(headerResult);
			}
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}
	
	/**
	 * Turns the -1 failure value into an exception, which leaves the enclosing transaction
	 * unmarked so that it rolls back.
	 */
	private void throwIfFailed(long request) {
		if (request == FAILED_REQUEST) {
			throw new RuntimeException("Request failed");
		}
	}
	
	public void setSynchronized(Integer requestId) {
		setSynchronizedStatus(requestId, SYNCHRONIZED);
	}
	
	public void setUnsychronized(Integer requestId) {
		setSynchronizedStatus(requestId, UNSYCHRONIZED);
	}
	
	public void setPermanentlyFailed(Integer requestId) {
		setSynchronizedStatus(requestId, PERMANENTLY_FAILED);
	}
	
	/**
	 * Matches on the bare _id column of the request table. An unknown id updates zero rows, and
	 * that count is only logged. A null requestId throws a NullPointerException at toString.
	 */
	private void setSynchronizedStatus(Integer requestId, Integer value) {
		String[] whereArgs = { requestId.toString() };
		ContentValues updateContents = getUpdateSynchronizedContentValues(value);
		int numUpdated = getWritableDatabase().update(
				REQUEST_DATABASE_TABLE, updateContents, KEY_WHERE, whereArgs);
		this.operationLog.logRequest(updateContents, DBLogger.OperationType.UPDATE);
		LOGGER.debug("Set " + requestId + " to " + value + " with updatecount: " + numUpdated);
	}
	
	/**
	 * Returns every row left in progress, for example after an interrupted send, to unsynchronized
	 * so the next retrieveRequestIDsForSending claims it again.
	 */
	public void setInProgressToUnsynchronized() {
		String[] whereArgs = { IN_PROGRESS.toString() };
		ContentValues updateContents = getUpdateSynchronizedContentValues(UNSYCHRONIZED);
		int numUpdated = getWritableDatabase().update(
				REQUEST_DATABASE_TABLE, updateContents, SYNCHRONIZED_VALUE_WHERE, whereArgs);
		this.operationLog.logRequest(updateContents, DBLogger.OperationType.UPDATE);
		LOGGER.debug("Set " + numUpdated + " stuck in progress values to unsynchronized");
	}
	
	/**
	 * Resets only the listed ids that are still in progress. Rows the caller has already moved to
	 * another status stay unchanged.
	 */
	public void setInProgressToUnsynchronized(Collection<Integer> inProgressIDs) {
		String inProgressIDString = collectionToCsv(inProgressIDs);
		String[] whereArgs = { IN_PROGRESS.toString() };
		String whereClause = String.format(SYNCHRONIZED_VALUE_WITH_IDS_WHERE, inProgressIDString);
		ContentValues updateContents = getUpdateSynchronizedContentValues(UNSYCHRONIZED);
		int numUpdated = getWritableDatabase().update(
				REQUEST_DATABASE_TABLE, updateContents, whereClause, whereArgs);
		this.operationLog.logRequest(updateContents, DBLogger.OperationType.UPDATE);
		LOGGER.debug("Set " + numUpdated + " stuck in progress values to unsynchronized");
	}
	
	/**
	 * Joins the values with ", "; for example, [4, 9] gives "4, 9". A null or empty collection
	 * gives "".
	 */
	private String collectionToCsv(Collection<? extends Object> collection) {
		String delimeter = "";
		StringBuilder stringBuilder = new StringBuilder("");
		if (collection == null || collection.isEmpty()) return "";
		for (Object value : collection) {
			stringBuilder.append(delimeter).append(value);
			delimeter = ", ";
		}
		return stringBuilder.toString();
	}


	/**
	 * Reads ids through the join, ordered by id. Any failure is logged and rethrown wrapped in a
	 * RuntimeException.
	 */
	public Collection<Integer> retrieveAllRequestIDs() {
		SQLiteDatabase mDb = getReadableDatabase();
		try {
			Cursor cursor = mDb.query(
				BOTH_DATABASE_TABLE_JOIN,
					RESULTS_COLUMNS_SHORT, null, null, null, null, requestColumn(KEY_REQUEST_ID));
			// SQLite names the qualified result column by its bare column name, so the lookup uses
			// KEY_REQUEST_ID.
			int requestIDCol = cursor.getColumnIndex(KEY_REQUEST_ID);
			List<Integer> idList = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				idList.add(cursor.getInt(requestIDCol));
			}
			cursor.close();
			return idList;
		} catch (Throwable e) {
			LOGGER.error("Trouble loading all request table contents", e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Returns the ID of every request that needs to be synchronized (in preparation for sending) and 
	 * marks them all as in progress.
	 * 
	 * This method is transactional. no other method can interleave with it.
	 * 
	 */
	public Collection<Integer> retrieveRequestIDsForSending() {
		// The select and the update share one transaction, so no other writer can change status
		// values between them.
		SQLiteDatabase mDb = getWritableDatabase();
		mDb.beginTransaction();
		try {
			String[] whereArgs = { UNSYCHRONIZED.toString() };
			Cursor cursor = mDb.query(REQUEST_DATABASE_TABLE, RESULTS_COLUMNS_SHORT, 
					SYNCHRONIZED_VALUE_WHERE, whereArgs, null, null, requestColumn(KEY_REQUEST_ID));
			// Counting the cursor here, before the update, makes it read the rows while they are
			// still marked unsynchronized.
			LOGGER.debug("CursorCount: " + cursor.getCount());
			// update rows to be in progress
			ContentValues updateContents = getUpdateSynchronizedContentValues(IN_PROGRESS);
			// Uses the same where clause and argument as the query, so the rows that become in
			// progress are the rows just loaded.
			int updatedRowCount = mDb.update(
					REQUEST_DATABASE_TABLE, updateContents, SYNCHRONIZED_VALUE_WHERE, whereArgs);
			LOGGER.debug("Updated " + updatedRowCount + " unsynced to in progress, and loaded: " +
						cursor.getCount());
			// can't roll back after this point
			mDb.setTransactionSuccessful();
			this.operationLog.logRequest(updateContents, DBLogger.OperationType.UPDATE);
			// collect the IDs of the loaded requests
			int idColumn = cursor.getColumnIndex(KEY_REQUEST_ID);
	
			List<Integer> idList = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				int requestID = cursor.getInt(idColumn);
				idList.add(requestID);
			}
			cursor.close();
			return idList;
		} catch (Throwable e) {
			LOGGER.error("Trouble loading request table contents for updating", e);
			throw new RuntimeException(e);
		} finally {
			mDb.endTransaction();	
		}
	}
	
	/**
	 * A null id returns null without touching the database.
	 */
	public Request retrieveRequestByID(Integer requestID) {
		if (requestID == null) {
			return null;
		}
		Request request = null;
		String[] whereArgs = { requestID.toString() };
		SQLiteDatabase mDb = getWritableDatabase();
		Cursor cursor = mDb.query(
			BOTH_DATABASE_TABLE_JOIN,
			RESULTS_COLUMNS, REQUEST_KEY_WHERE, whereArgs, null, null, requestColumn(KEY_REQUEST_ID));
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
		// result.
		int requestIDIdx = cursor.getColumnIndexOrThrow(KEY_REQUEST_ID);
		int requestJsonIdx = cursor.getColumnIndexOrThrow(KEY_REQUEST_JSON_BODY);
		int requestTargetIdx = cursor.getColumnIndexOrThrow(KEY_REQUEST_TARGET_URL);
		int requestVerbIdx = cursor.getColumnIndexOrThrow(KEY_REQUEST_VERB);
		int requestSyncIdx = cursor.getColumnIndexOrThrow(KEY_REQUEST_SYNCHRONIZED);
		int headerNameIdx = cursor.getColumnIndexOrThrow(KEY_HEADER_NAME);
		int headerValueIdx = cursor.getColumnIndexOrThrow(KEY_HEADER_VALUE);
		// The outer join gives one row per header. A request with no headers still gives one row
		// whose header name and value columns are null; that row adds no header.
		// No rows leaves the result null.
		while(cursor.moveToNext()) {
			// Only the first row builds the Request, because every row repeats the same request
			// columns.
			if (request == null) {
				int storedRequestID = cursor.getInt(requestIDIdx);
				String requestJson = cursor.getString(requestJsonIdx);
				String targetUrl = cursor.getString(requestTargetIdx);
				String requestVerb = cursor.getString(requestVerbIdx);
				Request.SyncStatus syncStatus = Request.SyncStatus.getSyncStatus(cursor.getInt(requestSyncIdx));
				request = new Request(targetUrl, Request.Verb.getVerb(requestVerb), requestJson, storedRequestID, syncStatus, new ArrayList<Header>());
			}
			String headerName = cursor.getString(headerNameIdx);
			String headerValue = cursor.getString(headerValueIdx);
			if (headerName != null) request.addHeader(new BasicHeader(headerName, headerValue));
		} 
		cursor.close();
		return request;
	}
	
	/**
	 * Looks up every id and logs each request, and all entries from one export share the time
	 * string taken before the loop.
	 */
	public void exportRequestDatabase() {
		Collection<Integer> allRequestIds = retrieveAllRequestIDs();
		String queryTime = new Date().toString();
		for (Integer requestId : allRequestIds) {
			Request request = retrieveRequestByID(requestId);
			this.operationLog.logRequest(request, queryTime);
		}
	}
	
	
	/**
	 * Holds only the status column, so updates that use it change nothing else in the row.
	 */
	private ContentValues getUpdateSynchronizedContentValues(Integer newValue) {
		ContentValues updateContentValues = new ContentValues();
		updateContentValues.put(KEY_REQUEST_SYNCHRONIZED, newValue);
		return updateContentValues;
	}

	/**
	 * Drops and recreates both tables without a version change, which clears every request and
	 * header.
	 */
	@SuppressWarnings("unused")
	private void resetDatabase() {
		dropDatabase(getWritableDatabase());
		createDatabase(getWritableDatabase());
	}
}
