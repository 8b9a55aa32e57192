/*
 * Replaces the cached listing of one parent within one group with a new list of FileItem objects,
 * or returns a cursor over such a listing. The from tag picks the table. In replaceFileInfos,
 * "file_task_tag" selects file_info and any other value selects folder_info. queryFileInfos
 * accepts only "file_task_tag" or "folder_task_tag" and returns null otherwise. Replacement
 * deletes the old rows and inserts the new ones inside one transaction, so a failed insert rolls
 * back the delete too.
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.norvavio.qing.sync.model.FileItem;

import java.util.ArrayList;
import java.util.Iterator;

public class FileInfoHelper
{
	private DataCenterDbHelper dbHelper;

	public FileInfoHelper(Context context)
	{
		super();

		dbHelper = DataCenterDbHelper.getInstance(context);
	}

	/**
	 * Returns null for null groupId, parentId or fileInfos, or when any insert fails, in which
	 * case nothing is committed. On success it returns the leftover list, which is then empty.
	 * from must be non-null, or from.equals throws. Rows are deleted by the parentId and groupId
	 * arguments but inserted with each item's own parent and groupid fields.
	 */
	public ArrayList replaceFileInfos(String groupId, String parentId, ArrayList fileInfos, String from)
	{
		if ((groupId == null) || (parentId == null) || (fileInfos == null)) {
			return null;
		}

		// Works on a copy so that removing inserted items never alters the caller's list.
		ArrayList notInsertFileInfos = new ArrayList(fileInfos);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			boolean isSuccess = false;
			// With from "file_task_tag", rows go to file_info. With "folder_task_tag" or any other
			// value, execution falls through to the folder_info block below.
			if (from.equals("file_task_tag")) {
				isSuccess = db.delete("file_info", "parent=? and groupid=?", new String[] { parentId, groupId }) >= 0;
				if (!isSuccess) {
					return new ArrayList();
				}

				Iterator iterator = notInsertFileInfos.iterator();
				while (iterator.hasNext()) {
					FileItem fileinfo = (FileItem)iterator.next();
					ContentValues cv = new ContentValues();
					cv.put("fsha", fileinfo.sha);
					cv.put("ctime", fileinfo.createTime);
					cv.put("parent", fileinfo.parent);
					cv.put("fsize", fileinfo.size);
					cv.put("fver", fileinfo.version);
					cv.put("userid", fileinfo.userId);
					cv.put("ftype", fileinfo.type);
					cv.put("fname", fileinfo.name);
					cv.put("mtime", fileinfo.modifyTime);
					cv.put("groupid", fileinfo.groupId);
					cv.put("fileid", fileinfo.fileId);
					cv.put("user_nickname", fileinfo.userNickname);
					cv.put("storid", fileinfo.storId);
					cv.put("remarkcount", fileinfo.remarkCount);
					cv.put("thumbnail", fileinfo.thumbnail);

					// Starts at -1 so that a row with no insert attempt counts as a failure.
					long qult = -1L;
					if ("file_task_tag".equals(from)) {
						qult = db.insert("file_info", "_id", cv);
					}

					isSuccess = qult >= 0L;
					if (!isSuccess) {
						return null;
					}

					// Removing each item once it is inserted means the returned list holds only
					// items that were not inserted.
					iterator.remove();
				}

				// Without this mark, endTransaction in the finally block would roll back the
				// delete and all inserts.
				db.setTransactionSuccessful();
				return notInsertFileInfos;
			}

			isSuccess = db.delete("folder_info", "parent=? and groupid=?", new String[] { parentId, groupId }) >= 0;
			if (!isSuccess)
			{
				return new ArrayList();
			}

			Iterator iterator = notInsertFileInfos.iterator();
			while (iterator.hasNext())
			{
				FileItem fileinfo = (FileItem)iterator.next();
				ContentValues cv = new ContentValues();
				cv.put("fsha", fileinfo.sha);
				cv.put("ctime", fileinfo.createTime);
				cv.put("parent", fileinfo.parent);
				cv.put("fsize", fileinfo.size);
				cv.put("fver", fileinfo.version);
				cv.put("userid", fileinfo.userId);
				cv.put("ftype", fileinfo.type);
				cv.put("fname", fileinfo.name);
				cv.put("mtime", fileinfo.modifyTime);
				cv.put("groupid", fileinfo.groupId);
				cv.put("fileid", fileinfo.fileId);
				cv.put("user_nickname", fileinfo.userNickname);
				cv.put("storid", fileinfo.storId);
				cv.put("remarkcount", fileinfo.remarkCount);
				cv.put("thumbnail", fileinfo.thumbnail);

				long qult = -1L;
				if ("file_task_tag".equals(from)) {
					qult = db.insert("file_info", "_id", cv);
				}
				else {
					qult = db.insert("folder_info", "_id", cv);
				}

				isSuccess = qult >= 0L;
				if (!isSuccess)
				{
					return null;
				}

				iterator.remove();
			}

			db.setTransactionSuccessful();
			return notInsertFileInfos;
		} finally {
			// Runs on every return path, committing only after setTransactionSuccessful and
			// otherwise rolling back.
			db.endTransaction();
		}
	}

	/**
	 * Returns an open cursor that the caller must close. It returns null for a null parentId or
	 * groupId, or for a from value that is neither tag.
	 */
	public Cursor queryFileInfos(String parentId, String groupId, String from)
	{
		if ((parentId == null) || (groupId == null)) {
			return (Cursor)null;
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if ("file_task_tag".equals(from)) {
			return db.query("file_info", null, "parent=? and groupid=?", new String[] { parentId, groupId }, null, null, null);
		}

		if ("folder_task_tag".equals(from)) {
			return db.query("folder_info", null, "parent=? and groupid=?", new String[] { parentId, groupId }, null, null, null);
		}

		return null;
	}
}
