/*
 * Produces a stable per-install identifier of the form "UUID-" plus an uppercase UUID, which
 * SignedRequest sends as a header. getDeviceId first reads a cached value through DeviceIdStore.
 * Only when none is stored does it derive one: it tries the telephony device id, then the build
 * serial, then the secure Android id, and hashes the first usable value into a name-based UUID. If
 * every source fails, a random UUID is used, so the stored copy is what keeps the value stable
 * across calls and restarts.
 */
package cn.norvavio.qing.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.norvavio.qing.api.QingSdk;
import cn.norvavio.qing.log.QingLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

public class DeviceId {

    public static String getDeviceId() {
        Context context = QingSdk.getContext();
        // A new store is built on every call, and SignedRequest calls this for each signature, so
        // preferences are reread each time; an empty stored string counts as missing and triggers
        // regeneration.
        DeviceIdStore store = new DeviceIdStore(context);
        String id = store.getDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = resolveDeviceId(context);
            store.saveDeviceId(id);
        }
        return id;
    }

    private static String resolveDeviceId(Context context) {
        String id = readImei(context);
        // An id made only of '*' or '0' characters, such as "000000000000000", is treated as
        // unusable and falls through to the serial.
        if (TextUtils.isEmpty(id) || id.matches("[\\*0]+")) {
            id = readSerial();
            if (TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // This one fixed Android id value is rejected like an empty one; null then makes
                // hashToUuid pick a random UUID.
                if (TextUtils.isEmpty(id) || "9774d56d682e549c".equalsIgnoreCase(id)) {
                    id = null;
                }
            }
        }
        return "UUID-" + hashToUuid(id);
    }

    /**
     * 由imei/serial/androidId生成基于名字的UUID字符串(大写)
     */
    private static String hashToUuid(String deviceId) {
        UUID uuid;
        if (deviceId != null) {
            try {
                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                QingLog.error("_generateUUID: UnsupportedEncodingException");
                uuid = UUID.randomUUID();
            }
        } else {
            // 取不到imei/serial/androidId则随机
            uuid = UUID.randomUUID();
        }
        // Locale.US keeps the uppercasing independent of the device locale.
        return uuid.toString().toUpperCase(Locale.US);
    }

    private static String readImei(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getDeviceId();
            }
        } catch (SecurityException e) {
            QingLog.debug("fail to get imei/meid");
        }
        return null;
    }

    private static String readSerial() {
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                // The field is read by reflection, and any failure, including a null value
                // throwing on toString, returns null.
                Field serial = Build.class.getDeclaredField("SERIAL");
                serial.setAccessible(true);
                String serialName = serial.get(Build.class).toString();
                if (!"unknown".equals(serialName)) {
                    return serialName;
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return null;
    }
}
