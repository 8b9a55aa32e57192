/*
 * Defines the personal_space table. createTable builds it on a new database, while recreateTable
 * and downgradeTable drop it and build it again, losing its rows. Upgrades never touch it, so an
 * existing table keeps its columns across every version step. createTable and recreateTable repeat
 * the same column list and must be changed together.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class PersonalSpaceTable {

    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("personal_space").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        sql.append("status").append(" text not null,");
        // groupid and userid are each unique, so the table holds at most one row per group id and
        // at most one per user id; an insert that repeats either value is rejected.
        sql.append("groupid").append(" text not null unique,");
        sql.append("name").append(" text not null,");
        sql.append("creator").append(" text not null,");
        sql.append("ctime").append(" integer not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("price").append(" integer not null,");
        sql.append("group_type").append(" text not null,");
        sql.append("creator_nickname").append(" text not null, ");
        sql.append("utime").append(" integer not null,");
        sql.append("member_count").append(" integer not null,");
        sql.append("file_count").append(" integer not null, ");
        sql.append("note_count").append(" integer not null, ");
        sql.append("leftday").append(" integer not null, ");
        // warning_msg and help_link are the only columns that may be left null; every other column
        // except _id must be given a value on insert.
        sql.append("warning_msg").append(" text, ");
        sql.append("help_link").append(" text, ");
        sql.append("userid").append(" text not null unique)");
        db.execSQL(sql.toString());
    }

    /**
     * Does nothing, so the rows in personal_space survive any upgrade.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + "personal_space");
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + "personal_space");
        StringBuilder sql = new StringBuilder();
        sql.append("create table ").append("personal_space").append(" (");
        sql.append("_id")
                .append(" integer primary key autoincrement, ");
        sql.append("status").append(" text not null,");
        sql.append("groupid").append(" text not null unique,");
        sql.append("name").append(" text not null,");
        sql.append("creator").append(" text not null,");
        sql.append("ctime").append(" integer not null,");
        sql.append("mtime").append(" integer not null,");
        sql.append("price").append(" integer not null,");
        sql.append("group_type").append(" text not null,");
        sql.append("creator_nickname").append(" text not null, ");
        sql.append("utime").append(" integer not null,");
        sql.append("member_count").append(" integer not null,");
        sql.append("file_count").append(" integer not null, ");
        sql.append("note_count").append(" integer not null, ");
        sql.append("leftday").append(" integer not null, ");
        sql.append("warning_msg").append(" text, ");
        sql.append("help_link").append(" text, ");
        sql.append("userid").append(" text not null unique)");
        db.execSQL(sql.toString());
    }
}
