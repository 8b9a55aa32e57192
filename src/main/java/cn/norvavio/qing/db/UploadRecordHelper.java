/*
 * Stores UploadTask records in the "upload_record" table and reads them back. insertItem replaces
 * the row for a task's taskKey; getAllItems rebuilds every task from the table by column position;
 * deleteItem removes a task's row by the same key. Booleans and states pass through
 * TransferTaskManager's boolToInt and stateToCode and their inverses.
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.util.ArrayList;

public class UploadRecordHelper{
    private DataCenterDbHelper dbHelper;

    public UploadRecordHelper(Context context) {
        this.dbHelper = DataCenterDbHelper.getInstance(context);
    }

    /**
     * Deletes any row with the task's key before inserting, so repeated calls for one task replace
     * its row instead of adding another. Returns true only if both statements succeed; a null item
     * gives false and a log entry.
     */
    public boolean insertItem(UploadTask item) {
        boolean ret = false;
        if(item == null) {
            Log.d("UploadRecordHelper", "insertUploadItem error : null args");
        } else {
            SQLiteDatabase sqld = this.dbHelper.getWritableDatabase();
            // Replace any existing record with the same item id
            int irD = sqld.delete("upload_record", "itemId=?", new String[]{item.taskKey});
            if(irD < 0) {
                Log.d("UploadRecordHelper", "deleteUploadItem error ");
            } else {
                ContentValues values = new ContentValues();
                values.put("itemId", item.taskKey);
                values.put("groupid", item.remoteName);
                values.put("parentid", item.remoteDir);
                values.put("fname", item.fileName);
                values.put("fsize", Long.valueOf(item.lastModified));
                values.put("path", item.localPath);
                values.put("last_modify", Long.valueOf(item.fileSize));
                values.put("upload_time", Long.valueOf(item.finishTime));
                values.put("is_lightlink", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.paused)));
                values.put("requestState", Integer.valueOf(TransferTaskManager.getInstance().stateToCode(item.state)));
                values.put("try_count", Integer.valueOf(item.retryCount));
                values.put("is_success", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.checked)));
                values.put("error", item.errorMessage);
                // A negative result means the insert failed and the method returns false; the row
                // deleted above is not restored.
                long irL = sqld.insert("upload_record", (String)null, values);
                if(irL < 0L) {
                    Log.d("UploadRecordHelper", "insertUploadItem error : upload_record");
                } else {
                    ret = true;
                }

            }
        }
        return ret;
    }

    /**
     * Returns all rows as tasks with zeroed Progress. An empty table gives an empty list, and the
     * method returns null if there is no cursor or a read throws.
     */
    public ArrayList<UploadTask> getAllItems() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("upload_record", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            if(cursor == null) {
                Log.d("UploadRecordHelper", "selectUploadItems error : ");
                return null;
            }

            ArrayList<UploadTask> list = new ArrayList();

            // Reads columns 1 to 13 by position and never reads index 0, so this sequence must
            // follow the table's column order.
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                UploadTask task = new UploadTask();
                task.info = new Progress(0L, 0L, 0.0F);
                task.taskKey = cursor.getString(1);
                task.remoteName = cursor.getString(2);
                task.remoteDir = cursor.getString(3);
                task.fileName = cursor.getString(4);
                task.lastModified = cursor.getLong(5);
                task.localPath = cursor.getString(6);
                task.fileSize = cursor.getLong(7);
                task.finishTime = cursor.getLong(8);
                task.paused = TransferTaskManager.getInstance().intToBool(cursor.getInt(9));
                task.state = TransferTaskManager.getInstance().codeToState(cursor.getInt(10));
                task.retryCount = cursor.getInt(11);
                task.checked = TransferTaskManager.getInstance().intToBool(cursor.getInt(12));
                task.errorMessage = cursor.getString(13);
                list.add(task);
            }

            return list;
        } catch (Exception ex) {
            Log.d("UploadRecordHelper", "selectUploadItems error : " + ex.getMessage());
            return null;
        } finally {
            // Runs on every exit path, including the early null return and the catch.
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Removes the row keyed by the task's taskKey and returns false for a null item. Otherwise it
     * returns true whenever delete reports zero or more rows; for example, deleting a task that
     * has no stored row removes 0 rows and still returns true.
     */
    public boolean deleteItem(UploadTask item) {
        boolean ret = false;
        if(item != null) {
            SQLiteDatabase sqld = this.dbHelper.getWritableDatabase();
            int ir = sqld.delete("upload_record", "itemId=?", new String[]{item.taskKey});
            if(ir < 0) {
                Log.d("UploadRecordHelper", "deleteUploadItem error ");
            }

            if(ir >= 0) {
                ret = true;
            }
        }

        return ret;
    }
}
