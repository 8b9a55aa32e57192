/*
 * Defines the upload_edit_record table. Upgrades from version 4 or below drop it and rebuild it
 * empty, later upgrades keep it unchanged, and any downgrade rebuilds it. createTable and
 * recreateTable hold the same column list, so both must change together.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class UploadEditRecordTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("upload_edit_record").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        // itemid is unique, so an insert that repeats an existing itemid fails with a constraint
        // error.
        sql.append("itemid").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        // SQLite has no boolean column type, so these flag columns are declared integer not null.
        sql.append("is_lightlink").append(" integer not null, ");
        sql.append("is_received").append(" integer not null, ");
        sql.append("has_outlink").append(" integer not null,");
        sql.append("src_type").append(" integer not null,");
        sql.append("show_tutorial").append(" integer not null,");
        sql.append("last_modify").append(" integer not null,");
        sql.append("last_upload_time").append(" integer not null,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        // error is the only column that accepts null, apart from _id, which SQLite fills itself.
        sql.append("error").append(" text, ");
        sql.append("is_success").append(" integer not null)");
        db.execSQL(sql.toString());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 3 database takes this branch and loses its rows; a version 5 database keeps
        // them.
        if (oldVersion <= 4) { // 兼容之前版本
            recreateTable(db);
            return;
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade loses every stored row.
        db.execSQL("drop table if exists " + "upload_edit_record");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Differs from downgradeTable only in writing the builder out inline instead of calling
        // createTable.
        db.execSQL("drop table if exists " + "upload_edit_record");
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("upload_edit_record").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        sql.append("itemid").append(" text not null unique,");
        sql.append("groupid").append(" text not null,");
        sql.append("parentid").append(" text not null,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text not null,");
        sql.append("fsize").append(" integer not null,");
        sql.append("is_lightlink").append(" integer not null, ");
        sql.append("is_received").append(" integer not null, ");
        sql.append("has_outlink").append(" integer not null,");
        sql.append("src_type").append(" integer not null,");
        sql.append("show_tutorial").append(" integer not null,");
        sql.append("last_modify").append(" integer not null,");
        sql.append("last_upload_time").append(" integer not null,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("error").append(" text, ");
        sql.append("is_success").append(" integer not null)");
        db.execSQL(sql.toString());
    }
}
