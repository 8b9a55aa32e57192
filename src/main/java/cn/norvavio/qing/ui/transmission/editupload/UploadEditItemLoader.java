package cn.norvavio.qing.ui.transmission.editupload;

import android.content.Context;

import cn.norvavio.qing.db.UploadEditRecordHelper;

/**
 * Loader whose result is the Boolean from inserting the current task record.
 */
class UploadEditItemLoader extends android.support.v4.a.a {
    private FileTransmissionTask task;
    private UploadEditRecordHelper recordHelper;

    public UploadEditItemLoader(Context context) {
        super(context);
        recordHelper = new UploadEditRecordHelper(context);
    }

    public Boolean insertTaskRecord() {
        // setTask must be called first, or the helper receives null.
        return recordHelper.insertItem(task);
    }

    @Override
    public Object d() {
        return insertTaskRecord();
    }

    @Override
    protected void k() {
        l();
        super.k();
    }

    public void setTask(FileTransmissionTask task) {
        this.task = task;
    }
}
