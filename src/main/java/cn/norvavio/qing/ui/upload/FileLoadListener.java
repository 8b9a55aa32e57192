/*
 * Receives finished file loads from FileLoaderCallbacks, with direct listings and MediaStore
 * queries arriving through separate methods, plus a reset notice.
 */
package cn.norvavio.qing.ui.upload;

import java.util.ArrayList;

public abstract interface FileLoadListener {
    public abstract void onLoaderReset(android.support.v4.content.Loader loader);

    public abstract void onDirectFilesLoaded(android.support.v4.content.Loader loader, ArrayList files);

    public abstract void onCursorFilesLoaded(android.support.v4.content.Loader loader, ArrayList files);
}
