/*
 * Receives an upload loader's Boolean result together with the loader.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.support.v4.content.Loader;

public interface UploadResultListener {
    public abstract void onUploadResult(Loader loader,Boolean result);

}
