/*
 * Static helpers for HTTP code: reading Apache HttpEntity bodies into text or bytes and releasing
 * them, HTTP date formatting, hex, MD5, SHA-1 and Base64 encoding, a string join, AES encryption,
 * and a few device and app lookups. The entity readers close their streams through closeQuietly,
 * then consume the entity whatever happens, and turn a read IOException into an undeclared throw
 * via sneakyThrow. toHex feeds md5Hex and sha1Hex, and md5Hex in turn derives the AES key. Most
 * encoders swallow their checked exceptions and return null instead.
 */
package cn.norvavio.qing.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;

public class HttpUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the whole body as text in the platform default charset, 1024 chars at a time; a null
     * entity or a null content stream gives an empty string.
     */
    public static String entityToString(HttpEntity entity) {
        StringBuilder builder = new StringBuilder();
        if (entity != null) {
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                inputStream = entity.getContent();
                if (inputStream != null) {
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    char[] buffer = new char[1024];
                    int count;
                    while ((count = bufferedReader.read(buffer)) != -1) {
                        builder.append(buffer, 0, count);
                    }
                }
            } catch (IOException e) {
                // The IOException escapes unchanged even though this method declares no checked
                // exception.
                throw sneakyThrow(e);
            } finally {
                closeQuietly(bufferedReader);
                closeQuietly(inputStream);
                // Runs even after a failed read, so the entity's content is always consumed and
                // its resources released.
                try {
                    entity.consumeContent();
                } catch (IOException ignored) {
                }
            }
        }
        return builder.toString();
    }

    public static byte[] entityToBytes(HttpEntity entity) throws IOException {
        // A length of 0 or less, such as -1 when the length is unknown, falls back to a
        // default-size buffer.
        int contentLength = (int) entity.getContentLength();
        ByteArrayOutputStream baos;
        if (contentLength > 0) {
            baos = new ByteArrayOutputStream(contentLength);
        } else {
            baos = new ByteArrayOutputStream();
        }
        byte[] buffer = new byte[1024];
        InputStream is = null;
        try {
            is = entity.getContent();
            if (is == null) {
                // A missing content stream yields null rather than an empty array.
                return null;
            }
            int bytes;
            while ((bytes = is.read(buffer)) != -1) {
                baos.write(buffer, 0, bytes);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        } finally {
            closeQuietly(is);
            closeQuietly(baos);
            try {
                entity.consumeContent();
            } catch (IOException ignored) {
            }
        }
    }

    public static void consumeQuietly(HttpEntity entity) {
        try {
            if (entity != null)
                entity.consumeContent();
        } catch (IOException ignored) {

        }
    }

    /**
     * Produces the header date form with an English day and month; the pattern ends in a space so
     * that the literal GMT can be appended after formatting in UTC.
     */
    public static String formatHttpDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(date).concat("GMT");
    }

    /**
     * Expects an even number of hex digits: each pair becomes one byte, high digit first, so "1f"
     * gives 31 and "ff" gives (byte) -1.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return bytes;
    }

    public static String toHex(byte[] md5) {
        if (md5 == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(md5.length * 2);
        for (int i = 0; i < md5.length; i++) {
            // Masking maps a signed byte to 0..255; values under 16 get a leading zero so every
            // byte is two lowercase digits, e.g. 10 becomes "0a".
            int v = md5[i] & 0xFF;
            if (v < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(v));
        }
        return builder.toString();
    }

    /**
     * Returns 32 lowercase hex digits, or null if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return toHex(messageDigest.digest());
        } catch (java.security.NoSuchAlgorithmException ignored) {

        }
        return null;
    }

    public static String join(char separator, String... strings) {
        if (strings != null) {
            StringBuilder builder = new StringBuilder();
            // Each element, a null one appending "null", is followed by the separator and the
            // trailing one is removed below: join(',', "a", "b") builds "a,b," then "a,b"; no
            // elements gives "".
            for (String str : strings) {
                builder.append(str).append(separator);
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }
        return "";
    }

    public static String base64EncodeString(String str) {
        try {
            return base64Encode(str.getBytes("utf-8"));
        } catch (java.io.UnsupportedEncodingException ignored) {
            return null;
        }
    }

    public static String base64Encode(byte[] bytes) {
        try {
            // NO_WRAP leaves out line breaks, so the result is a single line.
            byte[] data = Base64.encode(bytes, Base64.NO_WRAP);
            return new String(data, "utf-8");
        } catch (java.io.UnsupportedEncodingException ignored) {

        }
        return null;
    }

    public static String base64DecodeString(String str) {
        try {
            byte[] bytes = str.getBytes("utf-8");
            byte[] decoded = Base64.decode(bytes, Base64.NO_WRAP);
            return new String(decoded, "utf-8");
        } catch (java.io.UnsupportedEncodingException ignored) {

        }

        return null;
    }

    //sha1 hex
    public static String sha1Hex(String signStr) {
        MessageDigest md = null;
        byte[] digest = null;
        try {
            // The string is hashed as UTF-8 and the 20-byte digest becomes 40 lowercase hex
            // digits.
            md = java.security.MessageDigest.getInstance("SHA-1");
            md.update(signStr.getBytes("utf-8"));
        } catch (UnsupportedEncodingException | java.security.NoSuchAlgorithmException ignored) {
        }
        digest = md.digest();
        return toHex(digest);
    }

    //获取app版本名称
    public static String getAppVersionName(Context context) {
        // Stays empty when the package manager cannot find this app's own package.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static boolean isNoSpaceError(IOException e) {
        String errorText = e.getMessage();
        // Detection relies only on the message text, such as "No space left on device"; a null
        // message counts as no match.
        if (errorText != null && errorText.contains("No space")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: maker "Abc" with model "abc 1" gives "abc 1", while model
        // "Z5" gives "Abc Z5"; case is ignored using the default locale.
        if (model.toLowerCase(Locale.getDefault()).startsWith(
                manufacturer.toLowerCase(Locale.getDefault()))) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /**
     * AES加密
     *
     * @param str 待加密字符串
     * @param key 密钥
     * @return AES加密ecb模式
     */
    public static byte[] aesEncrypt(String str, String key) {
        byte[] bytes = null;
        try {
            // The key is the 32-character MD5 hex string of the key's default-charset bytes, taken
            // as 32 raw bytes, so AES runs with a 256-bit key.
            SecretKeySpec secretKeySpec = new SecretKeySpec(md5Hex(key.getBytes()).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 UTF-8 bytes encrypt to 16 bytes,
            // exactly 16 to 32; any failure leaves bytes null.
            bytes = cipher.doFinal(str.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException ignored) {

        }
        return bytes;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original exception is thrown as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(e) as a final
        // statement.
        throw (T) thrown;
    }
}
