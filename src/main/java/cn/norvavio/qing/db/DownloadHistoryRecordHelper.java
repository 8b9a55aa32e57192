/*
 * Stores CloudDownloadTask objects as rows of the download_history_record table and rebuilds them
 * on read. insertDownloadItem deletes any row with the same taskKey before inserting, so it leaves
 * at most one row per taskKey. deleteDownloadItem removes rows by that same key, and
 * queryDownloadItems reads the whole table back. Several columns do not match their field names
 * (savePath goes to fname, displayName to path, serverPath to error). Reads and writes use the
 * same mapping, so a change to one side must be mirrored in the other.
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.sync.model.DownloadTask;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.download.cloud.CloudDownloadTask;

import java.util.ArrayList;

public class DownloadHistoryRecordHelper
{
	/**
	 * Set once in the constructor from DataCenterDbHelper.getInstance; every method in this class
	 * opens its database through it.
	 */
	private DataCenterDbHelper dbHelper;

	public DownloadHistoryRecordHelper(Context context)
	{
		super();

		dbHelper = DataCenterDbHelper.getInstance(context);
	}

	/**
	 * Returns true only when the insert succeeds; a null item returns false without touching the
	 * database. Deleting first gives replace behaviour: inserting taskKey "a" twice leaves one row
	 * holding the second call's values.
	 */
	public boolean insertDownloadItem(CloudDownloadTask item)
	{
		boolean isSuccess = false;

		if (item == null) {
			Log.d("DownloadHistoryRecordHelper", "insertDownloadItem error : null args");
			return isSuccess;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// insert download_history_record
		if (db.delete("download_history_record", "itemid=?", new String[]{item.taskKey}) >= 0)
		{
			ContentValues cvSS = new ContentValues();
			cvSS.put("itemid", item.taskKey);
			cvSS.put("fileid", item.url);
			cvSS.put("fname", item.savePath);
			cvSS.put("path", item.displayName);
			cvSS.put("fsize", item.downloadedBytes);
			cvSS.put("download_time", item.lastModified);
			cvSS.put("error", item.serverPath);
			// state and checked are stored as codes from TransferTaskManager; queryDownloadItems
			// converts them back with codeToState and intToBool.
			cvSS.put("request_state", TransferTaskManager.getInstance().stateToCode(item.state));
			cvSS.put("try_count", item.retryLimit);
			cvSS.put("is_success", TransferTaskManager.getInstance().boolToInt(item.checked));

			// From here on item.cloudFile must be non-null, since a null cloudFile throws
			// NullPointerException, which this method does not catch.
			cvSS.put("id", item.cloudFile.id);
			cvSS.put("groupid", item.cloudFile.groupId);
			cvSS.put("userid", item.cloudFile.userId);
			cvSS.put("mtime", item.cloudFile.modifyTime);
			cvSS.put("reason", item.cloudFile.reason);
			cvSS.put("storid", item.cloudFile.storId);
			cvSS.put("user_nickname", item.cloudFile.userNickname);
			cvSS.put("user_pic", item.cloudFile.userPic);
			cvSS.put("isfirst", TransferTaskManager.getInstance().boolToInt(item.cloudFile.isFirst));
			cvSS.put("fsha", item.cloudFile.sha);
			cvSS.put("fver", item.cloudFile.version);

			cvSS.put("directory", item.localPath);


			if (db.insert("download_history_record", null, cvSS) < 0)
			{
				Log.d("DownloadHistoryRecordHelper", "insertDownloadItem error : download_history_record");
			}
			else {
				isSuccess = true;
			}
		}
		else {
			Log.d("DownloadHistoryRecordHelper", "deleteDownloadItem error ");
		}

		return isSuccess;
	}

	/**
	 * Returns a raw list of CloudDownloadTask in the order the cursor yields them, since there is
	 * no ORDER BY. An empty table gives an empty list, while a null cursor or any exception gives
	 * null, so callers must handle both cases.
	 */
	public ArrayList queryDownloadItems() {
		ArrayList downloadItems = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try
		{
			c = db.query("download_history_record", null, null, null,null, null, null);
			if (c == null) {
				Log.d("DownloadHistoryRecordHelper", "selectDownloadItems error : ");
				return downloadItems;
			}

			downloadItems = new ArrayList();
			CloudDownloadTask downloadItem = null;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				downloadItem = new CloudDownloadTask();
				// Progress is not stored, so each loaded task gets a fresh zeroed Progress and
				// info is never null.
				downloadItem.info = new Progress(0L, 0L, 0.0F);
				downloadItem.taskKey = c.getString(c.getColumnIndex("itemid"));
				downloadItem.url = c.getString(c.getColumnIndex("fileid"));
				downloadItem.savePath = c.getString(c.getColumnIndex("fname"));
				downloadItem.displayName = c.getString(c.getColumnIndex("path"));
				downloadItem.downloadedBytes = c.getLong(c.getColumnIndex("fsize"));
				downloadItem.lastModified = c.getLong(c.getColumnIndex("download_time"));
				downloadItem.serverPath = c.getString(c.getColumnIndex("error"));
				downloadItem.state = TransferTaskManager.getInstance().codeToState(c.getInt(c.getColumnIndex("request_state")));
				downloadItem.retryLimit = c.getInt(c.getColumnIndex("try_count"));
				downloadItem.checked = TransferTaskManager.getInstance().intToBool(c.getInt(c.getColumnIndex("is_success")));

				// No columns hold the cloud file's url or size, so the second and fifth arguments
				// reuse the task's url and downloadedBytes read just above.
				downloadItem.cloudFile = new DownloadTask(c.getString(c.getColumnIndex("id")),
						downloadItem.url,
						c.getString(c.getColumnIndex("groupid")),
						c.getString(c.getColumnIndex("userid")),
						downloadItem.downloadedBytes,
						c.getLong(c.getColumnIndex("mtime")),
						c.getLong(c.getColumnIndex("reason")),
						c.getString(c.getColumnIndex("storid")),
						c.getString(c.getColumnIndex("user_nickname")),
						c.getString(c.getColumnIndex("user_pic")),
						TransferTaskManager.getInstance().intToBool(c.getInt(c.getColumnIndex("isfirst"))),
						c.getString(c.getColumnIndex("fsha")),
						c.getLong(c.getColumnIndex("fver")));

				downloadItem.localPath = c.getString(c.getColumnIndex("directory"));

				downloadItems.add(downloadItem);
			}

			return downloadItems;
		}
		catch (Exception e)
		{
			Log.d("DownloadHistoryRecordHelper", "selectDownloadItems error : " + e.getMessage());
			downloadItems = null;
			return downloadItems;
		}
		finally
		{
			// Runs on normal return, early return and exception alike, so the cursor is always
			// released.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns true whenever item is non-null and the delete completes, including when no row
	 * matched and the count is 0. It returns false only for a null item, and exceptions from
	 * delete propagate.
	 */
	public boolean deleteDownloadItem(CloudDownloadTask item) {
		boolean isSuccess = false;

		if (item != null)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int deleted = db.delete("download_history_record", "itemid=?", new String[]{item.taskKey});
			if (deleted < 0) {
				Log.d("DownloadHistoryRecordHelper", "deleteDownloadItem error ");
			}

			if (deleted >= 0) {
				isSuccess = true;
			}
		}

		return isSuccess;
	}


}
