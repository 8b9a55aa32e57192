/*
 * Receives a finished FolderGroup of images, or a reset notice, from ImageLoaderCallbacks.
 */
package cn.norvavio.qing.ui.upload;

public abstract interface ImageLoadListener {
    public abstract void onLoaderReset(android.support.v4.content.Loader loader);

    public abstract void onImagesLoaded(android.support.v4.content.Loader loader, FolderGroup folderGroup);
}
