/*
 * Listener interface with boolean success and failure callbacks and a finish callback.
 */
package cn.norvavio.qing.task;

public interface DownloadListener {

    public void onSuccess(boolean success);

    public void onFailure(boolean failure);

    public void onFinish();
}
