/*
 * Typed getters and setters over one private SharedPreferences file, holding session, profile,
 * debug, guide and file-browser settings. Each write goes through a single Editor created in the
 * constructor and is committed with commit(), so the change is stored by the time the setter
 * returns. Reads go straight to the preferences. Five of the seven string setters ignore null
 * rather than storing it. Getters return a default when a key is absent: an empty string for most
 * text, true for the tip and guide flags, false for group expansion and 0 for the sort type.
 */
package cn.norvavio.qing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.ui.upload.FileUtil;

import java.io.File;
import java.util.HashMap;

public class AppPreferences {
    
    private SharedPreferences prefs;
    /**
     * A single Editor shared by all setters and the clear methods. Each of them commits at once,
     * so edits do not sit pending in it between calls.
     */
    private SharedPreferences.Editor editor;
    private static final String KEY_SESSION = "";
    private static final String KEY_NICK_NAME = "nick_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_REG_TIME = "reg_time";
    private static final String KEY_USER_FACE = "user_face";
    private static final String KEY_DEBUG_SERVER = "debug_server";
    private static final String KEY_LOGIN_USER = "WPS_LoginUser";
    private static final String KEY_FILE_CACHE = "file_cache_key";
    private static final String KEY_IS_SHOW_EDIT_TIP = "edit_tip_is_show";
    private static final String KEY_APP_VERSION = "app_version";
    /**
     * Joined with a guide name to form one flag key per guide.
     */
    private static final String KEY_GUIDE_FLAG_PRIFIX = "guide_flag#";
    private static final String KEY_GROUP_DEFAULT_EXPAND = "group_default_expand_state";
    private static final String KEY_FILE_BROWSER_DOWNLOAD_PATH = "download_file_path";
    private static final String KEY_FILE_BROWSER_SORT_TYPE = "file_sort_type";
    
    /**
     * Opens the file "qing" in private mode, so it is readable only by this app.
     */
    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("qing",
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    
    /**
     * A null session is stored as an empty string rather than removed, and getSession reads that
     * back as no session.
     */
    public void saveSession(Session session) {
        if (session != null) {
            String value = session.toEncodedString();
            editor.putString(KEY_SESSION, value).commit();
        } else {
            editor.putString(KEY_SESSION, "").commit();
        }
    }
    
    public Session getSession() {
        String value = prefs.getString(KEY_SESSION, "");
        // An empty or missing value yields null. Any other value is decoded by Session.
        return !TextUtils.isEmpty(value) ? Session.fromEncodedString(value)
                : null;
    }
    
    public void setNickName(String nickName) {
        if (nickName != null) {
            editor.putString(KEY_NICK_NAME, nickName).commit();
        }
    }
    
    public String getNickName() {
        return prefs.getString(KEY_NICK_NAME, "");
    }
    
    public void setUserId(String userId) {
        if (userId != null) {
            editor.putString(KEY_USER_ID, userId).commit();
        }
    }
    
    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }
    
    public void setRegTime(long regTime) {
        editor.putLong(KEY_REG_TIME, regTime).commit();
    }
    
    public void setUserFace(String orgUrl) {
        if (orgUrl != null) {
            editor.putString(KEY_USER_FACE, orgUrl).commit();
        }
    }
    
    public String getUserFace() {
        return prefs.getString(KEY_USER_FACE, "");
    }
    
    public String getDebugServer() {
        return prefs.getString(KEY_DEBUG_SERVER, "");
    }
    
    public void setDebugServer(String domain) {
        if (domain != null) {
            editor.putString(KEY_DEBUG_SERVER, domain).commit();
        }
    }
    
    public String getLoginUser() {
        return prefs.getString(KEY_LOGIN_USER, "");
    }
    
    public void setLoginUser(String loginUser) {
        if (loginUser != null) {
            editor.putString(KEY_LOGIN_USER, loginUser).commit();
        }
    }
    
    /**
     * Parses the stored string into a map from key to File. Entries are split on ':' and each
     * entry is split on '|' into a key and a file path. For example, "a|/x/1:b|/x/2" gives
     * {a=/x/1, b=/x/2}. It returns null when nothing is stored. An entry without '|' throws
     * ArrayIndexOutOfBoundsException.
     */
    public HashMap getFileCacheMap() {
        HashMap target = null;
        String value = prefs.getString(KEY_FILE_CACHE, null);
        if (value != null) {
            target = new HashMap();
            String[] html = value.split("\\:");
            for (String item : html) {
                String[] hm = item.split("\\|");
                target.put(hm[0], new File(hm[1]));
            }
        }
        return target;
    }
    
    public void clearFileCache() {
        editor.remove(KEY_FILE_CACHE).commit();
    }
    
    public void setEditTipShown(boolean isShow) {
        editor.putBoolean(KEY_IS_SHOW_EDIT_TIP, isShow).commit();
    }
    
    public boolean isEditTipShown() {
        // Returns true while the flag has never been written.
        return prefs.getBoolean(KEY_IS_SHOW_EDIT_TIP, true);
    }
    
    /**
     * Removing the key makes isEditTipShown return its default of true again.
     */
    public synchronized void clearEditTip() {
        editor.remove(KEY_IS_SHOW_EDIT_TIP).commit();
    }
    
    public void setAppVersion(String version) {
        editor.putString(KEY_APP_VERSION, version).commit();
    }
    
    public String getAppVersion() {
        return prefs.getString(KEY_APP_VERSION, "");
    }
    
    /**
     * A per-guide flag that stays true until setGuideShown stores otherwise. For example, guide
     * "home" reads the key guide_flag#home.
     */
    public boolean isGuideShown(String guide) {
        return prefs.getBoolean(KEY_GUIDE_FLAG_PRIFIX + guide, true);
    }
    
    public void setGuideShown(String guide, boolean isShow) {
        editor.putBoolean(KEY_GUIDE_FLAG_PRIFIX + guide, isShow).commit();
    }

    /**
     * Synchronized on this instance, like the other methods marked so. Methods without the marker
     * do not take the lock.
     */
    public synchronized void setGroupDefaultExpand(boolean expand) {
        editor.putBoolean(KEY_GROUP_DEFAULT_EXPAND, expand).commit();
    }
    
    public boolean isGroupDefaultExpand() {
        return prefs.getBoolean(KEY_GROUP_DEFAULT_EXPAND, false);
    }
    
    /**
     * Removing the key makes isGroupDefaultExpand fall back to false.
     */
    public synchronized void clearGroupDefaultExpand() {
        editor.remove(KEY_GROUP_DEFAULT_EXPAND).commit();
    }
    
    public synchronized void setDownloadPath(String path) {
        editor.putString(KEY_FILE_BROWSER_DOWNLOAD_PATH, path).commit();
    }

    /**
     * When no path has been saved, the default is the external storage root from FileUtil. That
     * default is computed on every call.
     */
    public String getDownloadPath() {
        return prefs.getString(KEY_FILE_BROWSER_DOWNLOAD_PATH,
            FileUtil.getExternalStorageRoot());
    }
    
    /**
     * After removal, getDownloadPath returns the storage root again.
     */
    public synchronized void clearDownloadPath() {
        editor.remove(KEY_FILE_BROWSER_DOWNLOAD_PATH).commit();
    }
    
    public synchronized void setFileSortType(int type) {
        editor.putInt(KEY_FILE_BROWSER_SORT_TYPE, type).commit();
    }
    
    public int getFileSortType() {
        // Returns 0 when no sort type has been saved.
        return prefs.getInt(KEY_FILE_BROWSER_SORT_TYPE, 0);
    }
    
    public synchronized void clearFileSortType() {
        editor.remove(KEY_FILE_BROWSER_SORT_TYPE).commit();
    }

}
