/*
 * Receives the Boolean that the database helper returned for an edit-upload record insert.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import android.support.v4.content.Loader;

public interface UploadEditItemCallback {
    public void onInsertFinished(Loader loader, Boolean success);
}
