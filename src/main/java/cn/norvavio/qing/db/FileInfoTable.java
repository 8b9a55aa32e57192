/*
 * Defines the file_info table from one SQL string formatted once at class load. createTable and
 * recreateTable both execute that string, so there is a single column list to maintain. Upgrades
 * from version 2 or below rebuild the table empty; later versions keep it unchanged.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class FileInfoTable {

    /**
     * Arguments are used by position: %1$s is the table name, and each following pair takes a
     * column name and its type. For example, %2$s %3$s becomes "_id integer primary key
     * autoincrement". A new column needs both a new pair of placeholders and two more arguments.
     */
    private static final String createSql = String.format("create table %1$s "
            + "( %2$s %3$s, %4$s %5$s, %6$s %7$s, %8$s %9$s, %10$s %11$s, %12$s %13$s, %14$s %15$s, %16$s %17$s, %18$s %19$s, "
            + "%20$s %21$s, %22$s %23$s, %24$s %25$s, %26$s %27$s, %28$s %29$s ,%30$s %31$s ,%32$s %33$s )",

            "file_info",

            "_id", "integer primary key autoincrement",

            "ctime", "integer not null",

            "fileid", "integer not null",
            "fname", "text not null",
            "fsha", "text not null",
            "fsize", "integer not null",
            "ftype", "text",
            "fver", "integer",
            "groupid", "text",
            "mtime", "integer not null",
            "parent", "text not null",
            "storid", "text",
            "user_nickname", "text not null",
            "userid", "text",
            "remarkcount", "integer",
            "thumbnail", "text"
            );
    private static final String dropSql = String.format(
            "drop table if exists %1$s", "file_info");

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion <= 2) { // 兼容之前版本
            recreateTable(db);
            return;
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(dropSql);
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL(dropSql);
        db.execSQL(createSql);
    }

}
