/*
 * Owns the single SQLite database file "datacenter.db" for the process and passes each schema
 * event to eight per-table helpers, in the same fixed order for create, upgrade and downgrade.
 * Each helper decides what to do from oldVersion alone, so raising DATA_CENTER_DB_VERSION is what
 * makes their upgrade branches run on existing installs. The reset methods drop and rebuild tables
 * inside one transaction and report failure by returning false rather than throwing.
 */
package cn.norvavio.qing.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataCenterDbHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this with the version stored in the file. For example, a file at 5
     * opened with 8 runs onUpgrade(db, 5, 8): DownloadHistoryRecordTable rebuilds (5 <= 6),
     * DownloadRecordTable migrates (5 <= 7), and every other table keeps its rows.
     */
    private static final int DATA_CENTER_DB_VERSION = 8;
    private static DataCenterDbHelper instance;

    public static synchronized DataCenterDbHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so that the shared helper never keeps the caller's
            // Activity or Service alive.
            instance = new DataCenterDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DataCenterDbHelper(Context context) {
        super(context, "datacenter.db", null, DATA_CENTER_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet, so every table starts with the current
        // schema and no upgrade threshold applies.
        DownloadCacheTable.createTable(db);
        DownloadRecordTable.createTable(db);
        DownloadHistoryRecordTable.createTable(db);
        UploadRecordTable.createTable(db);
        UploadEditRecordTable.createTable(db);
        FileInfoTable.createTable(db);
        PersonalSpaceTable.createTable(db);
        FolderInfoTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadCacheTable.upgradeTable(db, oldVersion, newVersion);
        DownloadRecordTable.upgradeTable(db, oldVersion, newVersion);
        DownloadHistoryRecordTable.upgradeTable(db, oldVersion, newVersion);
        UploadRecordTable.upgradeTable(db, oldVersion, newVersion);
        UploadEditRecordTable.upgradeTable(db, oldVersion, newVersion);
        FileInfoTable.upgradeTable(db, oldVersion, newVersion);
        PersonalSpaceTable.upgradeTable(db, oldVersion, newVersion);
        FolderInfoTable.upgradeTable(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DownloadCacheTable.downgradeTable(db, oldVersion, newVersion);
        DownloadRecordTable.downgradeTable(db, oldVersion, newVersion);
        DownloadHistoryRecordTable.downgradeTable(db, oldVersion, newVersion);
        UploadRecordTable.downgradeTable(db, oldVersion, newVersion);
        UploadEditRecordTable.downgradeTable(db, oldVersion, newVersion);
        FileInfoTable.downgradeTable(db, oldVersion, newVersion);
        PersonalSpaceTable.downgradeTable(db, oldVersion, newVersion);
        FolderInfoTable.downgradeTable(db, oldVersion, newVersion);
    }

    public boolean resetFileInfo() {
        // instance is this same object, because the private constructor is reached only through
        // getInstance.
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        try {
            FileInfoTable.recreateTable(db);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean resetFolderInfo() {
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        try {
            FolderInfoTable.recreateTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

    public boolean resetAllTables() {
        SQLiteDatabase db = instance.getWritableDatabase();
        db.beginTransaction();
        try {
            DownloadCacheTable.recreateTable(db);
            DownloadRecordTable.recreateTable(db);
            DownloadHistoryRecordTable.recreateTable(db);
            UploadRecordTable.recreateTable(db);
            UploadEditRecordTable.recreateTable(db);
            FileInfoTable.recreateTable(db);
            PersonalSpaceTable.recreateTable(db);
            FolderInfoTable.recreateTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }

        return true;
    }

}
