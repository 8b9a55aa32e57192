/*
 * Reports whether the primary external storage state is mounted; a read-only mount counts as
 * false.
 */
package cn.norvavio.qing.journal;

import android.os.Environment;

public class StorageUtils {
    
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
