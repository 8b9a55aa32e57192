/*
 * Defines the download_history_record table and moves it forward across schema versions.
 * upgradeTable chooses its action by oldVersion: up to 6 the table is rebuilt empty, at 7 one
 * column is added in place so rows survive, and from 8 on nothing changes. createTable and
 * recreateTable carry identical column lists, which must also stay in step with the ALTER
 * statement in upgradeTable.
 */
package cn.norvavio.qing.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

final class DownloadHistoryRecordTable {
    public static void createTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("download_history_record").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        // itemid is the only unique key; fileid, id and the other not-null columns may repeat
        // across rows.
        sql.append("itemid").append(" text not null unique,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text,");
        sql.append("fsize").append(" integer not null,");
        sql.append("download_time").append(" integer,");
        sql.append("error").append(" text,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null,");
        sql.append("id").append(" text not null,");
        sql.append("groupid").append(" text not null,");
        sql.append("userid").append(" text not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("reason").append(" integer not null,");
        sql.append("storid").append(" text not null,");
        sql.append("user_nickname").append(" text not null,");
        sql.append("user_pic").append(" text not null,");
        sql.append("isfirst").append(" integer not null,");
        sql.append("fsha").append(" text not null,");
        sql.append("fver").append(" integer not null,");
        // directory is the column that the version 7 upgrade adds; a fresh table gets it directly
        // here.
        sql.append("directory").append(" text not null)");

        db.execSQL(sql.toString());
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This is checked first, so versions up to 6 skip the ALTER below and get the full current
        // schema from recreateTable.
        if (oldVersion <= 6) { // 兼容之前版本
            recreateTable(db);
            return;
        }
        try {
            //老版本兼容
            if (oldVersion <= 7) {
                // SQLite refuses to add a NOT NULL column without a default, so the default clause
                // gives existing rows directory = ''.
                final String alterTableSql = String.format("ALTER TABLE %s ADD COLUMN %s  text not null default ''", "download_history_record", "directory");
                db.execSQL(alterTableSql);
            }
        } catch (SQLException e) {
            // If the ALTER fails, for example because directory already exists, the table is
            // rebuilt and its history rows are lost.
            Log.d("DownloadHisotryRecordTableHelper", "move table error");
            recreateTable(db);
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade always discards the stored rows.
        db.execSQL("drop table if exists " + "download_history_record");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        // Dropping first makes this usable on a table of any older shape, at the cost of every
        // stored row.
        db.execSQL("drop table if exists " + "download_history_record");
        // 创建新表
        StringBuffer sql = new StringBuffer();
        sql.append("create table ").append("download_history_record").append(" (");
        sql.append("_id").append(" integer primary key autoincrement, ");
        sql.append("itemid").append(" text not null unique,");
        sql.append("fileid").append(" text not null,");
        sql.append("fname").append(" text not null,");
        sql.append("path").append(" text,");
        sql.append("fsize").append(" integer not null,");
        sql.append("download_time").append(" integer,");
        sql.append("error").append(" text,");
        sql.append("request_state").append(" integer not null,");
        sql.append("try_count").append(" integer not null,");
        sql.append("is_success").append(" integer not null,");
        sql.append("id").append(" text not null,");
        sql.append("groupid").append(" text not null,");
        sql.append("userid").append(" text not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("reason").append(" integer not null,");
        sql.append("storid").append(" text not null,");
        sql.append("user_nickname").append(" text not null,");
        sql.append("user_pic").append(" text not null,");
        sql.append("isfirst").append(" integer not null,");
        sql.append("fsha").append(" text not null,");
        sql.append("fver").append(" integer not null,");
        sql.append("directory").append(" text not null)");

        db.execSQL(sql.toString());
    }
}
