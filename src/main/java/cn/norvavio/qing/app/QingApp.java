/*
 * Application class that sets up crash reporting, app modules, the SDK server config, the cookie
 * sync manager and the transfer worker when the process starts, and exposes itself through a
 * static instance. It also caches the signed-in Session and a list of GroupInfo accounts in static
 * fields, and tears down user data on logout. The session cache is filled lazily from
 * AppPreferences and emptied on every setSession, so preferences hold the stored copy and the
 * field only saves repeated reads.
 */
package cn.norvavio.qing.app;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.api.ServerConfig;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.g.event.EventBus;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.app.init.ModuleInitializer;
import cn.norvavio.qing.app.listener.ApiEventListener;
import cn.norvavio.qing.app.listener.ConfigListener;
import cn.norvavio.qing.db.DataCenterDbHelper;
import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.image.loader.ImageCacheManager;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.quan.files.SyncNotifyService;
import cn.norvavio.qing.util.AppPreferences;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reports crashes with a toast showing crash_toast_text and sends only the listed fields.
 */
@ReportsCrashes(
        formKey = "",
        resToastText = R.string.crash_toast_text,
        mode = ReportingInteractionMode.TOAST,
        customReportContent = {
                ReportField.PACKAGE_NAME,
                ReportField.APP_VERSION_NAME,
                ReportField.BRAND,
                ReportField.PHONE_MODEL,
                ReportField.PRODUCT,
                ReportField.DISPLAY,
                ReportField.DEVICE_FEATURES,
                ReportField.ANDROID_VERSION,
                ReportField.BUILD,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.USER_COMMENT,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.LOGCAT
        })
public class QingApp
    extends Application {
    private static QingApp instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init steps so getInstance already returns this app while they run.
        instance = this;
        initAcra();
        initModules();
        initServices();
        CookieSyncManager.createInstance(this);
        TransferTaskManager.getInstance().startWorker();
    }

    private void initAcra() {
        ACRA.init(this);
    }

    private void initModules() {
        ModuleInitializer.init(this);
    }

    private void initServices() {
        QingSdk.init(this);
        ServerConfig config = QingSdk.getConfig();
        config.setSessionId("Qing");

        config.setListener(new ConfigListener(this));

        // Reapplies the saved server value to the config fetched just above.
        restoreLoginName();
        EventBus.getInstance().addListener(new ApiEventListener(this));
    }

    public void startSyncService() {
        startService(new Intent(this, SyncNotifyService.class));
    }

    public void stopSyncService() {
        stopService(new Intent(this, SyncNotifyService.class));
    }

    public static QingApp getInstance() {
        return instance;
    }

    private static Session session;

    public synchronized static Session getSession() {
        if (session == null) {
            // Loaded only when the cache is empty; if that read yields null the field stays null
            // and the next call reads preferences again.
            session = new AppPreferences(QingApp.getInstance()).getSession();
        }
        return session;
    }

    public synchronized static void setSession(Session value) {
        AppPreferences pref = new AppPreferences(QingApp.getInstance());
        pref.saveSession(value);
        // The cache is cleared rather than set to value, so the next getSession reads back what
        // was saved.
        session = null;
    }

    public static boolean hasSession() {
        return getSession() != null;
    }

    private static ArrayList accounts;

    public synchronized void setAccounts(ArrayList value) {
        if (value != null) {
            // A copy is kept so later changes to the caller's list don't show here; null is
            // ignored and the previous list stays.
            accounts = new ArrayList(value);
        }
    }

    public synchronized ArrayList getAccounts() {
        return accounts;
    }

    public synchronized void clearAccounts() {
        if (accounts != null) {
            // Empties the list in place, so once a list has been set, getAccounts afterwards
            // returns an empty list, not null.
            accounts.clear();
        }
    }

    // Returns the first group whose id equals oid, or null when there is none or no list is
    // set.
    public synchronized GroupInfo findGroup(String oid) {
        if (accounts != null) {
            for (int i = 0; i < accounts.size(); i++) {
                if (((GroupInfo)accounts.get(i)).groupId.equals(oid)) {
                    return (GroupInfo)accounts.get(i);
                }
            }
        }
        return null;
    }

    // Clears image and data caches, cancels and empties the transfer lists, clears the user cache
    // and database, ends the session, drops per-user preferences, stops the sync service and
    // clears the accounts.
    public void logout() {
        CacheManager.getInstance().clearCache();
        ImageCacheManager.getInstance(this).clear();

        TransferTaskManager.getInstance().cancelAll(true);
        TransferTaskManager.getInstance().getDownloadList().clearTasks();
        TransferTaskManager.getInstance().getUploadList().clear();
        TransferTaskManager.getInstance().getCacheStore().clear();

        // It is passed the current session, which setSession(null) below drops from the cache, so
        // this step must come first.
        CloudFileCache.clearUserCache(getSession());
        DataCenterDbHelper.getInstance(this).resetAllTables();

        QingApp.setSession(null);
        AppPreferences preferences = new AppPreferences(QingApp.this);
        preferences.clearGroupDefaultExpand();
        preferences.clearEditTip();
        preferences.clearDownloadPath();
        preferences.clearFileSortType();

        stopSyncService();

        clearAccounts();
        session = null;
    }

    // clears cached user data and stops the sync service
    public void clearUserState() {
        ImageCacheManager.getInstance(this).clear();
        CacheManager.getInstance().clearCache();
        // Only file and folder tables are reset here; unlike logout, the session, accounts and
        // transfers are kept.
        DataCenterDbHelper databaseHelper = DataCenterDbHelper.getInstance(this);
        databaseHelper.resetFileInfo();
        databaseHelper.resetFolderInfo();
        CloudFileCache.clearUserCache(getSession());

        stopSyncService();
    }

    private void restoreLoginName() {
        // Reads the stored debug server and passes it through saveLoginName, which writes it back
        // and applies it to the config.
        String value = new AppPreferences(this).getDebugServer();
        saveLoginName(value);
    }

    public void saveLoginName(String value) {
        new AppPreferences(this).setDebugServer(value);
        // A null or empty value sets the server URL to null; any other value is used as given.
        if (TextUtils.isEmpty(value)) {
            QingSdk.getConfig().setServerUrl(null);
        } else {
            QingSdk.getConfig().setServerUrl(value);
        }
    }
}
