/*
 * Wraps the private "qingsdk" shared preferences file, reading and writing the cached device id
 * under "device_id" and reading a per-user cache size under "cache_size_per_user".
 */
package cn.norvavio.qing.device;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceIdStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public DeviceIdStore(Context context) {
        prefs = context.getSharedPreferences("qingsdk", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getDeviceId() {
        return prefs.getString("device_id", null);
    }

    public void saveDeviceId(String deviceId) {
        // commit writes synchronously, so the id is on disk before DeviceId.getDeviceId returns
        // it.
        editor.putString("device_id", deviceId).commit();
    }

    public long getCacheSizePerUser() {
        // Returns -1 when no value has been stored.
        return prefs.getLong("cache_size_per_user", -1);
    }

}
