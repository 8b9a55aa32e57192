/*
 * Defines the folder_info table with the same sixteen columns as file_info, from one SQL string
 * formatted at class load and run by both createTable and recreateTable. Upgrades from version 4
 * or below rebuild it empty; later ones leave it as it is.
 */
package cn.norvavio.qing.db;

import android.database.sqlite.SQLiteDatabase;

final class FolderInfoTable {

    /**
     * Placeholders %2$s to %33$s pair up as name and type for the sixteen columns, so adding a
     * column means two placeholders and two arguments. A placeholder without a matching argument
     * makes String.format throw while the class initializes.
     */
    private static final String createSql = String.format("create table %1$s ( "
            + "%2$s %3$s, " + "%4$s %5$s, " + "%6$s %7$s, " + "%8$s %9$s, "
            + "%10$s %11$s, " + "%12$s %13$s, " + "%14$s %15$s, "
            + "%16$s %17$s, " + "%18$s %19$s, " + "%20$s %21$s, "
            + "%22$s %23$s, " + "%24$s %25$s, " + "%26$s %27$s, "
            + "%28$s %29$s ," + "%30$s %31$s ," + "%32$s %33$s )",

            "folder_info",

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
            "thumbnail", "text");
    private static final String dropSql = String.format(
            "drop table if exists %1$s", "folder_info");

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        if (oldVersion <= 4) { // 兼容之前版本
            recreateTable(db);
            return;
        }
    }

    public static void downgradeTable(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        db.execSQL(dropSql);
        createTable(db);
    }

    public static void recreateTable(SQLiteDatabase db) {
        db.execSQL(dropSql);
        db.execSQL(createSql);
    }

}
