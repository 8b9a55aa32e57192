/*
 * Defines the download_record table and upgrades it. Versions up to 3 are rebuilt empty. Versions
 * 4 to 7 are migrated in one transaction: the table is renamed, the current schema is created,
 * every row is copied across with an empty directory, and the renamed copy is dropped. If that
 * migration throws, the table is rebuilt empty instead. createTable, recreateTable and the
 * migration each spell out the same column list, so a column change must be made in all three
 * places.
 */
package cn.norvavio.qing.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class DownloadRecordTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("download_record").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        sql.append("itemid").append(" text not null unique,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text,");
        // directory is the column that the 4-to-7 migration fills with '' for rows that already
        // exist.
        sql.append("directory").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("download_time").append(" integer,");
        sql.append("error").append(" text,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null)");
        db.execSQL(sql.toString());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is tested before the migration branch, so a version 2 database never reaches the
        // copy step.
        if (oldVersion <= 3) { // 兼容之前版本
            recreateTable(db);
            return;
        }

        // Reached only when oldVersion is 4 through 7; from 8 on the method does nothing.
        if (oldVersion <= 7) { //添加文件路径
            db.beginTransaction();
            try {
                // 复制部分字段到新表
                StringBuilder sql = new StringBuilder();
                // Renaming keeps the old rows under _temp_download_record so that the new table
                // can take the original name.
                sql.append("ALTER TABLE ").append("download_record").append(" RENAME TO _temp_").append("download_record");
                db.execSQL(sql.toString());

                // 创建新表
                sql = new StringBuilder();
                sql.append("create table ").append("download_record").append(" (");
                sql.append("_id").append(" integer primary key autoincrement, ");
                sql.append("itemid").append(" text not null unique,");
                sql.append("fileid").append(" text not null,");
                sql.append("fname").append(" text not null,");
                sql.append("path").append(" text,");
                sql.append("directory").append(" text not null,");
                sql.append("fsize").append(" integer not null,");
                sql.append("download_time")
                        .append(" integer,");
                sql.append("error").append(" text,");
                sql.append("request_state").append(" integer not null,");
                sql.append("try_count").append(" integer not null,");
                sql.append("is_success").append(" integer not null)");
                db.execSQL(sql.toString());
                sql = new StringBuilder();
                // The INSERT column list and the SELECT list are matched by position, so their
                // orders must agree. The literal '' fills the sixth position for directory, which
                // the old table lacks, and satisfies its NOT NULL constraint. Copying _id keeps
                // each row's existing id.
                sql.append("INSERT INTO ").append("download_record")
                        .append(" (").append("_id").append(", ")
                        .append("itemid").append(", ")
                        .append("fileid").append(", ")
                        .append("fname").append(", ")
                        .append("path").append(", ")
                        .append("directory").append(", ")
                        .append("fsize").append(", ")
                        .append("download_time").append(", ")
                        .append("error").append(", ")
                        .append("request_state").append(", ")
                        .append("try_count").append(", ")
                        .append("is_success")
                        .append(") SELECT ")
                        .append("_id").append(", ")
                        .append("itemid").append(", ")
                        .append("fileid").append(", ")
                        .append("fname").append(", ")
                        .append("path").append(", ")
                        .append("'', ")
                        .append("fsize").append(", ")
                        .append("download_time").append(", ")
                        .append("error").append(", ")
                        .append("request_state").append(", ")
                        .append("try_count").append(", ")
                        .append("is_success")
                        .append(" FROM _temp_").append("download_record");
                db.execSQL(sql.toString());

                // 删除老表
                sql = new StringBuilder();
                // Runs only after the copy has succeeded, so the old rows are never deleted before
                // they exist in the new table.
                sql.append("drop table if exists _temp_").append("download_record");

                db.execSQL(sql.toString());
                db.setTransactionSuccessful();
                // Returning here skips the recreateTable fallback below. The finally block still
                // commits first, because the transaction was marked successful.
                return;
            } catch (SQLException e) {
                // An SQLException from the rename, create, copy or drop lands here without the
                // transaction being marked successful.
                Log.d("DownloadRecordTableHelper", "move table error");
            } finally {
                db.endTransaction();
            }
            // the migration failed and was rolled back, so start over with an empty table
            recreateTable(db);
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade leaves the table empty.
        db.execSQL("drop table if exists " + "download_record");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + "download_record");
        // 创建新表
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("download_record").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        sql.append("itemid").append(" text not null unique,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text,");
        sql.append("directory").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("download_time").append(" integer,");
        sql.append("error").append(" text,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null)");
        db.execSQL(sql.toString());
    }
}
