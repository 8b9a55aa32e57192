/*
 * Persists DownloadTask2 objects in the download_record table using the same delete-then-insert,
 * full-table read and delete-by-key pattern keyed on taskKey. Only the task's own fields are
 * stored, with no cloud file columns. The column mapping is shared between insertDownloadItem and
 * queryDownloadItems, and some names differ from the fields (savePath to fname, displayName to
 * path, serverPath to error).
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;

import java.util.ArrayList;

public class DownloadRecordHelper
{
	/**
	 * Set once in the constructor and used by every method to open the database.
	 */
	private DataCenterDbHelper dbHelper;

	public DownloadRecordHelper(Context context)
	{
		super();

		dbHelper = DataCenterDbHelper.getInstance(context);
	}

	/**
	 * Returns false for a null item or a failed insert. Because the matching itemid row is deleted
	 * first, calling this again for an existing task overwrites its stored values rather than
	 * adding a second row.
	 */
	public boolean insertDownloadItem(DownloadTask2 item)
	{
		boolean isSuccess = false;

		if (item == null) {
			Log.d("DownloadRecordHelper", "insertDownloadItem error : null args");
			return isSuccess;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// insert download_record
		if (db.delete("download_record", "itemid=?", new String[]{item.taskKey}) >= 0)
		{
			// The key set here must stay in step with the getColumnIndex names in
			// queryDownloadItems, or loaded tasks get missing or wrong values.
			ContentValues cvSS = new ContentValues();
			cvSS.put("itemid", item.taskKey);
			cvSS.put("fileid", item.url);

			cvSS.put("fname", item.savePath);

			cvSS.put("path", item.displayName);
			cvSS.put("directory", item.localPath);

			cvSS.put("fsize", item.downloadedBytes);
			cvSS.put("download_time", item.lastModified);
			cvSS.put("error", item.serverPath);
			cvSS.put("request_state", TransferTaskManager.getInstance().stateToCode(item.state));
			cvSS.put("try_count", item.retryLimit);
			cvSS.put("is_success", TransferTaskManager.getInstance().boolToInt(item.checked));

			if (db.insert("download_record", null, cvSS) < 0)
			{
				Log.d("DownloadRecordHelper", "insertDownloadItem error : download_record");
			}
			else {
				isSuccess = true;
			}
		}
		else {
			Log.d("DownloadRecordHelper", "deleteDownloadItem error ");
		}

		return isSuccess;
	}

	/**
	 * Returns every stored DownloadTask2, giving an empty list for an empty table and null for a
	 * null cursor or any exception while reading. The cursor is closed in the finally block on
	 * every path.
	 */
	public ArrayList queryDownloadItems() {
		ArrayList downloadItems = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor c = null;
		try
		{
			c = db.query("download_record", null, null, null,null, null, null);
			if (c == null) {
				Log.d("DownloadRecordHelper", "selectDownloadItems error : ");
				return downloadItems;
			}

			downloadItems = new ArrayList();
			DownloadTask2 downloadItem = null;
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				downloadItem = new DownloadTask2();
				// Each loaded task starts with a zeroed Progress, since progress is not persisted.
				downloadItem.info = new Progress(0L, 0L, 0.0F);
				downloadItem.taskKey = c.getString(c.getColumnIndex("itemid"));
				downloadItem.url = c.getString(c.getColumnIndex("fileid"));
				downloadItem.savePath = c.getString(c.getColumnIndex("fname"));
				downloadItem.displayName = c.getString(c.getColumnIndex("path"));
				downloadItem.localPath = c.getString(c.getColumnIndex("directory"));
				downloadItem.downloadedBytes = c.getLong(c.getColumnIndex("fsize"));
				downloadItem.lastModified = c.getLong(c.getColumnIndex("download_time"));
				downloadItem.serverPath = c.getString(c.getColumnIndex("error"));
				downloadItem.state = TransferTaskManager.getInstance().codeToState(c.getInt(c.getColumnIndex("request_state")));
				downloadItem.retryLimit = c.getInt(c.getColumnIndex("try_count"));
				downloadItem.checked = TransferTaskManager.getInstance().intToBool(c.getInt(c.getColumnIndex("is_success")));

				downloadItems.add(downloadItem);
			}

			return downloadItems;
		}
		catch (Exception e)
		{
			Log.d("DownloadRecordHelper", "selectDownloadItems error : " + e.getMessage());
			downloadItems = null;
			return downloadItems;
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * True for any non-null item once the delete runs, even if zero rows matched; false only when
	 * item is null.
	 */
	public boolean deleteDownloadItem(DownloadTask2 item) {
		boolean isSuccess = false;

		if (item != null)
		{
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int deleted = db.delete("download_record", "itemid=?", new String[]{item.taskKey});
			if (deleted < 0) {
				Log.d("DownloadRecordHelper", "deleteDownloadItem error ");
			}

			if (deleted >= 0) {
				isSuccess = true;
			}
		}

		return isSuccess;
	}


}
