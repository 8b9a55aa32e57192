/*
 * Receives the three upload choices offered by the upload action list.
 */
package cn.norvavio.qing.ui.upload;

public interface UploadActionListener {

    public void onPicUploadClick();

    public void onAllTaskUploadClick();

    public void onDocUploadClick();

}
