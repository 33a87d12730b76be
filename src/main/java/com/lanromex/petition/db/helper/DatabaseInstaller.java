package com.lanromex.petition.db.helper;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.lanromex.petition.exceptions.DatabaseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Copies the database from the assets location of a typical app to the database location.
 */
public class DatabaseInstaller {
    private static final String TAG = DatabaseInstaller.class.getName();

    private static final Logger LOGGER = Logger.getLogger(TAG);
    private static final String DATABASE_NAME = "lanromex.db";
    private static final int BUFFSIZE = 65536;
    /**
     * Shared by every instance and read or written only while holding upgradeLock, so one
     * installer's copy blocks waiters created through any other instance.
     */
    private static boolean inUpgrade = false;
    private static final Object upgradeLock = new Object();

    private Context context;
    private String databaseFileName;
    private String databasePath;

    public DatabaseInstaller(Context context) {
        this.context = context;
        File databasePath = context.getDatabasePath(DATABASE_NAME);
        databaseFileName = databasePath.getAbsolutePath();
        this.databasePath = databasePath.getPath();
    }

    /**
     * Returns the in-progress flag as it stands: true while a copy is running.
     */
    public static boolean isUpgrading() {
        synchronized (upgradeLock) {
            LOGGER.debug("Upgrade check: " + inUpgrade);
            return inUpgrade;
        }
    }

    /**
     * Blocks until no copy is in progress. The loop re-checks the flag after each wake so a
     * spurious wakeup cannot release the caller early.
     */
    public void waitUpgrade() throws InterruptedException {
        synchronized (upgradeLock) {
            LOGGER.debug("Upgrade wait: " + inUpgrade);
            while (inUpgrade) {
                upgradeLock.wait();
            }
        }
    }

    private static void startUpgrade() {
        synchronized (upgradeLock) {
            LOGGER.debug("Upgrade flag set to true");
            inUpgrade = true;
        }
    }

    private static void completeUpgrade() {
        synchronized (upgradeLock) {
            LOGGER.debug("Upgrade flag set to false, notifying waiting threads.");
            inUpgrade = false;
            // notifyAll rather than notify, because any number of threads may be parked in
            // waitUpgrade.
            upgradeLock.notifyAll();
        }
    }

    public void doInstall() throws DatabaseException {
        LOGGER.info("Starting database installation/upgrade process");
        // The flag is raised before the checks so that waiters also hold off during the version
        // comparison. The flag is lowered in the finally block even if a DatabaseException
        // escapes below.
        startUpgrade();
        try {
            // Short-circuit order matters: assetDBIsNewer opens the local file read-only, so it is
            // only reached once localDatabaseExists has confirmed that file opens.
            if (!localDatabaseExists() || assetDBIsNewer()) {
                LOGGER.info("Upgrade or install needed, starting copy");
                copyDatabaseFromAssetsToData();
                LOGGER.info("Database installation complete.");
            } else {
                LOGGER.info("Database installation not needed.");
            }
        } finally {
            completeUpgrade();
        }
    }

    /**
     * Returns true if the local database file exists in the database path and is readable and
     * writable. If these conditions are met, then it also attempts to open the database by using the
     * #openDatabase(String, CursorFactory, int) method.
     *
     * @return True if the local file exists.
     */
    private boolean localDatabaseExists() {
        boolean result = false;
        File db = new File(databaseFileName);
        // A file that exists but cannot be read or written is treated the same as a missing one,
        // which leads to a fresh copy over it.
        if (db.exists() && db.canRead() && db.canWrite()) {
            try {
                SQLiteDatabase database =
                        SQLiteDatabase.openDatabase(databaseFileName,
                                null, SQLiteDatabase.OPEN_READWRITE);
                if (database.isOpen()) {
                    result = true;
                    database.close();
                    LOGGER.debug("Local database exists and is readable");
                }
            } catch (SQLiteException e) {
                LOGGER.debug("Exception attempting to open local db: " + e.getMessage(), e);
                result = false;
            }
        } else {
            LOGGER.debug("Local database does not exist or is not accessible.");
        }
        return result;
    }

    /**
     * Returns true if the asset database can be opened as an SQLiteDatabase and it's version is
     * newer than the version of the local database. Returns false if it is not newer.
     *
     * @return True if the asset version of the database is greater than the data version
     * @throws DatabaseException if the asset database cannot be spooled to a temp file, the
     *                           asset or data databases cannot be opened, or they cannot be closed
     */
    private boolean assetDBIsNewer() throws DatabaseException {
        String path = null;
        SQLiteDatabase assetDB = null;
        SQLiteDatabase dataDB = null;

        try {
            // SQLite cannot open a database straight from the APK assets, so the asset is written
            // to a real file first in order to read its version.
            path = spoolAssetToTempFile();

            LOGGER.debug("Opening local database");
            dataDB = SQLiteDatabase.openDatabase(databaseFileName, null, SQLiteDatabase.OPEN_READONLY);

            LOGGER.debug("Opening temp database");
            assetDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);

            int dataVersion = dataDB.getVersion();
            int assetVersion = assetDB.getVersion();
            LOGGER.debug("Database versions: data is " + dataVersion + ", asset is " + assetVersion);

            // Strictly greater. Equal versions keep the local file, so a lower asset version never
            // replaces newer local data.
            return assetVersion > dataVersion;
        } catch (Exception e) {
            LOGGER.error("Unable to compare asset to data database: " + e.getMessage(), e);
            throw new DatabaseException("Unable to compare asset to data databases", e);
        } finally {
            if (dataDB != null) {
                dataDB.close();
            }
            if (assetDB != null) {
                assetDB.close();
            }
            if (path != null) {
                File spoolFile = new File(path);
                if (spoolFile.exists()) {
                    LOGGER.debug("Deleting temporary database " + path);
                    spoolFile.delete();
                }
            }
        }
    }

    /**
     * Copies the asset database to a temporary file file in the cache directory. The temporary
     * file is not guaranteed to exist after this database is closed.
     *
     * @return The absolute path to the temporary file.
     * @throws DatabaseException if the asset database cannot be copied
     */
    private String spoolAssetToTempFile() throws DatabaseException {
        LOGGER.info("Attempting to spool asset db to temp file.");
        try {

            // Each call gets a uniquely named file in the cache directory, so concurrent spools do
            // not collide.
            File out = File.createTempFile("lanromex-temp", ".db",
                    context.getCacheDir());

            String path = out.getAbsolutePath();
            LOGGER.debug("Temp file: " + path);
            copyDatabase(path);
            return path;
        } catch (Exception e) {
            LOGGER.error("Unable to copy db from assets to destination: " + e.getMessage(), e);
            throw new DatabaseException("Unable to copy db from assets to destination", e);
        }
    }

    /**
     * Copies the asset version of the lanromex database to the data directory, creating path.
     */

    private void copyDatabaseFromAssetsToData() throws DatabaseException {
        copyDatabase(databaseFileName);
    }

    /**
     * Copies the asset version of the lanromex database to the file at path.
     *
     * @param path destination file path
     */
    private void copyDatabase(String path) throws DatabaseException {
        LOGGER.info("Copying database from assets");
        try {
            AssetManager am = context.getAssets();
            InputStream in = am.open("db/" + DATABASE_NAME);

            // The parent directory is always that of the real database path, even when path points
            // at the temp file in the cache directory.
            File dbPath = new File(databasePath);
            File parent = new File(dbPath.getParent());
            parent.mkdirs();

            OutputStream out = new FileOutputStream(path);

            byte[] buffer = new byte[BUFFSIZE];
            int len;
            // read returns -1 at end of stream. Stopping on anything not above zero also ends the
            // loop on a zero-length read.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            LOGGER.error("Unable to copy database: " + e.getMessage(), e);
            throw new DatabaseException("Unable to copy database: " + e.getMessage(), e);
        }
        LOGGER.info("Copy successful");
    }

}
