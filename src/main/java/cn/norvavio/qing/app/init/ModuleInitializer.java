package cn.norvavio.qing.app.init;

import android.app.Application;

import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.db.DataCenterDbHelper;
import cn.norvavio.qing.image.loader.ImageCacheManager;

/**
 * Creates the app's data modules (database, file cache index, image caches) with the
 * application context at start. Runs before QingSdk.init, so nothing here may use QingSdk.
 */
public class ModuleInitializer {

    public static void init(Application application) {
        DataCenterDbHelper.getInstance(application);
        CacheManager.getInstance();
        ImageCacheManager.getInstance(application);
    }
}
