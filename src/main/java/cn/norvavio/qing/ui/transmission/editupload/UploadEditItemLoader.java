/*
 * AsyncTaskLoader that inserts the task given through setTask with UploadEditRecordHelper on a
 * background thread and delivers the helper's Boolean result.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import android.content.Context;

import cn.norvavio.qing.db.UploadEditRecordHelper;

class UploadEditItemLoader extends android.support.v4.content.AsyncTaskLoader {
    private FileTransmissionTask task;
    private UploadEditRecordHelper recordHelper;

    public UploadEditItemLoader(Context context) {
        super(context);
        recordHelper = new UploadEditRecordHelper(context);
    }

    public Boolean insertTaskRecord() {
        return recordHelper.insertItem(task);
    }

    @Override
    public Object loadInBackground() {
        return insertTaskRecord();
    }

    @Override
    protected void onStartLoading() {
        // forceLoad on every start runs a fresh insert even after a result was delivered, so each
        // start writes the record again.
        forceLoad();
        super.onStartLoading();
    }

    public void setTask(FileTransmissionTask task) {
        this.task = task;
    }
}
