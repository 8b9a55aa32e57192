/*
 * Keeps one GroupInfo record per user id in the personal_space table. insertPersonalSpaceInfo
 * first calls cleanPersonalSpaceInfo to drop that user's rows, then inserts the new record with
 * the user id added. selectPersonalSpaceInfo reads it back by user id through raw SQL and
 * positional column reads.
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvavio.qing.sync.model.GroupInfo;

public class PersonalSpaceHelper
{
	private DataCenterDbHelper dbHelper;

	public PersonalSpaceHelper(Context context)
	{
		super();

		dbHelper = DataCenterDbHelper.getInstance(context);
	}

	/**
	 * Returns false for null arguments, when clearing the old rows fails, when insert returns -1,
	 * or when insert throws. The userid column comes from myUserId, not from the GroupInfo.
	 */
	public boolean insertPersonalSpaceInfo(GroupInfo personalSpaceInfo, String myUserId) {
		if ((personalSpaceInfo == null) || (myUserId == null)) {
			return false;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (cleanPersonalSpaceInfo(myUserId))
		{
			ContentValues cvSS = new ContentValues();
			cvSS.put("status", personalSpaceInfo.status);
			cvSS.put("groupid", personalSpaceInfo.groupId);
			cvSS.put("name", personalSpaceInfo.name);
			cvSS.put("creator", personalSpaceInfo.creator);
			cvSS.put("ctime", personalSpaceInfo.createTime);
			cvSS.put("mtime", personalSpaceInfo.modifyTime);
			cvSS.put("utime", personalSpaceInfo.updateTime);
			cvSS.put("price", personalSpaceInfo.price);
			cvSS.put("group_type", personalSpaceInfo.groupType);

			cvSS.put("member_count", personalSpaceInfo.memberCount);
			cvSS.put("file_count", personalSpaceInfo.fileCount);
			cvSS.put("note_count", personalSpaceInfo.noteCount);
			cvSS.put("creator_nickname", personalSpaceInfo.creatorNickname);
			cvSS.put("leftday", personalSpaceInfo.leftDay);
			cvSS.put("warning_msg", personalSpaceInfo.warningMessage);
			cvSS.put("help_link", personalSpaceInfo.helpLink);

			cvSS.put("userid", myUserId);

			try
			{
				if (db.insert("personal_space", null, cvSS) >= 0) {
					return true;
				}
			}
			catch (Exception e)
			{
				Log.d("PersonalSpaceHelper", "insertPersonalSpaceInfo error : " + e);
				return false;
			}

			// Reached only when insert returned a negative row id without throwing.
			Log.d("PersonalSpaceHelper", "insertPersonalSpaceInfo error");
		}
		return false;
	}

	/**
	 * Returns null when no row matches or on any exception. If several rows match, each one
	 * overwrites personalSpaceInfo, so the last row read wins.
	 */
	public GroupInfo selectPersonalSpaceInfo(String myUserId)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		GroupInfo personalSpaceInfo = null;
		// The SELECT order fixes the indexes 0 to 15 used below and the GroupInfo constructor
		// argument order. For example, utime sits at index 9, after creator_nickname, unlike its
		// place in the insert.
		String selectSQL = "SELECT status, groupid, name, creator, ctime, mtime, price, group_type, creator_nickname, utime, member_count, file_count, note_count, leftday, warning_msg, help_link FROM personal_space WHERE userid=?";
		Cursor c = null;
		try
		{
			c = db.rawQuery(selectSQL, new String[] { myUserId });
			if (c == null) {
				Log.d("PersonalSpaceHelper", "selectPersonalSpaceInfo error : " + selectSQL);
				return personalSpaceInfo;
			}
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				personalSpaceInfo = new GroupInfo(c.getString(0),//status
						c.getString(1),//groupid
						c.getString(2),//name
						c.getString(3),//creator
						c.getLong(4),//ctime
						c.getLong(5),//mtime
						c.getLong(6),//price
						c.getString(7),//group_type
						c.getString(8),//creator_nickname
						c.getLong(9),//utime
						c.getLong(10),//member_count
						c.getLong(11),//file_count
						c.getLong(12),//note_count
						c.getLong(13),//leftday
						c.getString(14),//warning msg
						c.getString(15)//help link
						);
			}

			return personalSpaceInfo;
		}
		catch (Exception e)
		{
			Log.d("PersonalSpaceHelper", "selectDownloadItems error : " + e);
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns true whenever the DELETE runs without an exception, even if it removed zero rows.
	 * insertPersonalSpaceInfo relies on this result before inserting.
	 */
	public boolean cleanPersonalSpaceInfo(String myUserId)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String deletePersonalSpaceSql = "DELETE FROM personal_space WHERE userid=?;";
		try
		{
			// The user id is bound as an argument instead of being spliced into the SQL text.
			db.execSQL(deletePersonalSpaceSql, new Object[] { myUserId });
			return true;
		} catch (Exception e) {
			Log.d("PersonalSpaceHelper", "cleanPersonalSpaceInfo fail");
		}return false;
	}
}
