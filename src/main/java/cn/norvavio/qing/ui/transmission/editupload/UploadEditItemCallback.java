package cn.norvavio.qing.ui.transmission.editupload;

import android.support.v4.a.l;

/**
 * Receives the loader and whether the record insert succeeded.
 */
public interface UploadEditItemCallback {
    public void onInsertFinished(l loader, Boolean success);
}
