/*
 * Defines the download_cache table. createTable builds it on a fresh database, and recreateTable
 * and downgradeTable drop it and build it again, losing its rows. The column list is written out
 * twice, so any schema change must be made in both builders.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class DownloadCacheTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("download_cache").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        // Because fileid is unique, SQLite rejects a second row for the same file id.
        sql.append("fileid").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("userid").append(" text not null,");
        sql.append("ctime").append(" integer not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("fsha").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("fver").append(" integer not null,");
        sql.append("ftype").append(" text not null)");
        db.execSQL(sql.toString());
    }

    /**
     * Does nothing, so at every version step the table and its rows stay as they are.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" lets this run even when the table was never created.
        db.execSQL("drop table if exists " + "download_cache");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + "download_cache");
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("download_cache").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        sql.append("fileid").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("userid").append(" text not null,");
        sql.append("ctime").append(" integer not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("fsha").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("fver").append(" integer not null,");
        sql.append("ftype").append(" text not null)");
        db.execSQL(sql.toString());
    }
}
