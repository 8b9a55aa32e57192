/*
 * Defines the upload_record table. Only upgrades from version 1 rebuild it empty; from version 2
 * on it is left alone. Any downgrade or recreateTable call drops it together with its rows. The
 * column list is written twice, in createTable and in recreateTable.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class UploadRecordTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("upload_record").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        // itemId and requestState use mixed case, but SQLite matches column names without regard
        // to case, so queries may also write them as itemid or requeststate.
        sql.append("itemId").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("path").append(" text not null,");
        sql.append("last_modify").append(" integer not null,");
        sql.append("upload_time").append(" integer not null,");
        sql.append("is_lightlink").append(" integer not null, ");
        sql.append("requestState").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null, ");
        // error is the only column that may be null; a new row must set every other column except
        // _id.
        sql.append("error").append(" text)");
        db.execSQL(sql.toString());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 databases are the only ones rebuilt here.
        if (oldVersion <= 1) { // 兼容之前版本
            recreateTable(db);
            return;
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade leaves an empty upload_record table.
        db.execSQL("drop table if exists " + "upload_record");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + "upload_record");
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("upload_record").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        sql.append("itemId").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("path").append(" text not null,");
        sql.append("last_modify").append(" integer not null,");
        sql.append("upload_time").append(" integer not null,");
        sql.append("is_lightlink").append(" integer not null, ");
        sql.append("requestState").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null, ");
        sql.append("error").append(" text)");
        db.execSQL(sql.toString());
    }
}
