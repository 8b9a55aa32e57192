/*
 * Persists FileTransmissionTask records in the "upload_edit_record" table and rebuilds tasks from
 * that table. insertItem writes a task as one row keyed by its taskKey, and converts booleans and
 * the state through TransferTaskManager helpers. getAllItems and getItemById read rows back with
 * the inverse conversions. Reads address columns by position from index 1 up, so their order must
 * match the table's column order.
 */
package cn.norvavio.qing.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;

import java.util.ArrayList;

public class UploadEditRecordHelper{
    /**
     * Supplies the readable and writable database handles that every method here uses.
     */
    private DataCenterDbHelper dbHelper;

    /**
     * The context goes only to DataCenterDbHelper.getInstance and is not kept by this object.
     */
    public UploadEditRecordHelper(Context context) {
        this.dbHelper = DataCenterDbHelper.getInstance(context);
    }

    /**
     * Returns true only when both the delete and the insert succeed. A null item is logged and
     * returns false without touching the database.
     */
    public boolean insertItem(FileTransmissionTask item) {
        boolean ret = false;
        if(item == null) {
            Log.d("UploadEditRecordHelper", "insertUploadEditItem error : null args");
        } else {
            SQLiteDatabase sqld = this.dbHelper.getWritableDatabase();
            // Replace any existing record with the same item id
            int ir = sqld.delete("upload_edit_record", "itemid=?", new String[]{item.taskKey});
            if(ir < 0) {
                Log.d("UploadEditRecordHelper", "deleteUploadEditItem error ");
            } else {
                // Booleans are stored as integers through boolToInt, and the state through
                // stateToCode. The read methods reverse these with intToBool and codeToState.
                ContentValues values = new ContentValues();
                values.put("itemid", item.taskKey);
                values.put("groupid", item.remoteName);
                values.put("parentid", item.parentId);
                values.put("fileid", item.remoteDir);
                values.put("fname", item.fileName);
                values.put("path", item.localPath);
                values.put("fsize", Long.valueOf(item.fileSize));
                values.put("is_lightlink", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.lightLink)));
                values.put("is_received", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.received)));
                values.put("has_outlink", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.hasOutlink)));
                values.put("src_type", Integer.valueOf(item.srcType));
                values.put("show_tutorial", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.showTutorial)));
                values.put("last_modify", Long.valueOf(item.lastModified));
                values.put("last_upload_time", Long.valueOf(item.finishTime));
                values.put("request_state", Integer.valueOf(TransferTaskManager.getInstance().stateToCode(item.state)));
                values.put("try_count", Integer.valueOf(item.retryCount));
                values.put("error", item.errorMessage);
                values.put("is_success", Integer.valueOf(TransferTaskManager.getInstance().boolToInt(item.checked)));
                // SQLiteDatabase.insert returns -1 when the row cannot be written, and the check
                // below turns that into false.
                long irL = sqld.insert("upload_edit_record", (String) null, values);
                if(irL < 0L) {
                    Log.d("UploadEditRecordHelper", "insertUploadEditItem error : upload_edit_record");
                } else {
                    ret = true;
                }

            }
        }
        return ret;
    }

    /**
     * Returns every row as a new task, or null when the query gives no cursor or any read throws.
     * An empty table gives an empty list.
     */
    public ArrayList<FileTransmissionTask> getAllItems() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // A null projection and a null selection return all columns of all rows in the table's
            // own column order, which the positional reads below rely on.
            cursor = db.query("upload_edit_record", (String[])null, (String)null, (String[])null, (String)null, (String)null, (String)null);
            if(cursor == null) {
                Log.d("UploadEditRecordHelper", "selectUploadEditItems error : ");
                return null;
            }

            ArrayList<FileTransmissionTask> list = new ArrayList();

            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FileTransmissionTask task = new FileTransmissionTask();
                // Progress starts at zero for each restored task, since no progress values are
                // written by insertItem.
                task.info = new Progress(0L, 0L, 0.0F);
                // Positions 1 to 18 are read here; a new table column placed before position 18
                // would shift every later read onto the wrong field.
                task.taskKey = cursor.getString(1);
                task.remoteName = cursor.getString(2);
                task.parentId = cursor.getString(3);
                task.remoteDir = cursor.getString(4);
                task.fileName = cursor.getString(5);
                task.localPath = cursor.getString(6);
                task.fileSize = cursor.getLong(7);
                task.lightLink = TransferTaskManager.getInstance().intToBool(cursor.getInt(8));
                task.received = TransferTaskManager.getInstance().intToBool(cursor.getInt(9));
                task.hasOutlink = TransferTaskManager.getInstance().intToBool(cursor.getInt(10));
                task.srcType = cursor.getInt(11);
                task.showTutorial = TransferTaskManager.getInstance().intToBool(cursor.getInt(12));
                task.lastModified = cursor.getLong(13);
                task.finishTime = cursor.getLong(14);
                task.state = TransferTaskManager.getInstance().codeToState(cursor.getInt(15));
                task.retryCount = cursor.getInt(16);
                task.errorMessage = cursor.getString(17);
                task.checked = TransferTaskManager.getInstance().intToBool(cursor.getInt(18));
                list.add(task);
            }

            return list;
        } catch (Exception ex) {
            Log.d("UploadEditRecordHelper", "selectUploadEditItems error : " + ex.getMessage());
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks up the task whose itemid equals itemId and returns it. Returns null when no row
     * matches, when the query gives no cursor, or when a read throws.
     */
    public FileTransmissionTask getItemById(String itemId) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            // String.format yields the selection "itemid=?", and itemId is bound as its argument
            // rather than spliced into the SQL.
            cursor = db.query("upload_edit_record", (String[])null, String.format("%s=?", new Object[]{"itemid"}), new String[]{itemId}, (String)null, (String)null, (String)null);
            if(cursor == null) {
                Log.d("UploadEditRecordHelper", "selectUploadEditItemByItemId error : ");
                return null;
            }

            // The last matching row wins
            FileTransmissionTask item = null;

            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                FileTransmissionTask task = new FileTransmissionTask();
                // Uses the same positional mapping as getAllItems, so a change to one must also be
                // made to the other.
                task.info = new Progress(0L, 0L, 0.0F);
                task.taskKey = cursor.getString(1);
                task.remoteName = cursor.getString(2);
                task.parentId = cursor.getString(3);
                task.remoteDir = cursor.getString(4);
                task.fileName = cursor.getString(5);
                task.localPath = cursor.getString(6);
                task.fileSize = cursor.getLong(7);
                task.lightLink = TransferTaskManager.getInstance().intToBool(cursor.getInt(8));
                task.received = TransferTaskManager.getInstance().intToBool(cursor.getInt(9));
                task.hasOutlink = TransferTaskManager.getInstance().intToBool(cursor.getInt(10));
                task.srcType = cursor.getInt(11);
                task.showTutorial = TransferTaskManager.getInstance().intToBool(cursor.getInt(12));
                task.lastModified = cursor.getLong(13);
                task.finishTime = cursor.getLong(14);
                task.state = TransferTaskManager.getInstance().codeToState(cursor.getInt(15));
                task.retryCount = cursor.getInt(16);
                task.errorMessage = cursor.getString(17);
                task.checked = TransferTaskManager.getInstance().intToBool(cursor.getInt(18));
                item = task;
            }

            // Null here means that no row matched.
            return item;
        } catch (Exception ex) {
            Log.d("UploadEditRecordHelper", "selectUploadEditItemByItemId error : " + ex.getMessage());
            return null;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }
}
