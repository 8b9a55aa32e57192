/*
 * Connects LoaderManager to an ImageLoadListener. Any loader id gets a new ImageListLoader, and
 * finished results are cast to FolderGroup and forwarded, as are resets.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.os.Bundle;

public class ImageLoaderCallbacks
        implements android.support.v4.app.LoaderManager.LoaderCallbacks {
    private ImageLoadListener listener;
    private Context c;

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        onImagesLoaded(loader, (FolderGroup) data);
    }

    public ImageLoaderCallbacks(Context context) {
        this.c = context;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, and every request builds a fresh loader.
        return new ImageListLoader(this.c);
    }

    public void onImagesLoaded(android.support.v4.content.Loader data, FolderGroup imageFolderGroup) {
        // Results and resets that arrive before setListener are dropped, not queued.
        if (this.listener != null)
            this.listener.onImagesLoaded(data, imageFolderGroup);
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        if (this.listener != null)
            this.listener.onLoaderReset(loader);
    }
}
