/*
 * Builds an AccessKeyPair whose second value is assembled at run time. Each hex string in
 * encryptedParts is turned into bytes, decrypted with AES under the key bytes, and the results are
 * appended in array order. Any exception in any part is logged and makes the whole result null, so
 * callers must handle a null pair.
 */
package cn.norvavio.qing.util;

import android.util.Log;

import cn.norvavio.qing.auth.AccessKeyPair;
import cn.norvavio.qing.net.HttpUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AuthHelper {
    
    private static SecureRandom random = new SecureRandom();
    
    /**
     * These parts are decrypted and concatenated in array order, so their order matters.
     */
    private static final String[] encryptedParts = {
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };
    private static final byte[] key = new byte[] {};
    
    public static AccessKeyPair createAuthInfo() {
        StringBuilder strB = new StringBuilder();
        try {
            for (String part : encryptedParts) {
                strB.append(decrypt(key, part));
            }
        } catch (Exception e) {
            Log.e("AuthHelper", "", e);
            return null;
        }
        return new AccessKeyPair("", strB.toString());
    }
    
    /**
     * Converts the hex text with HttpUtils.hexToBytes, then decrypts it with AES in ECB mode with
     * PKCS5 padding. The plaintext bytes become a String in the platform default charset.
     */
    private static String decrypt(byte[] key, String encrypted)
            throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        byte[] crypted = HttpUtils.hexToBytes(encrypted);
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(crypted);
        return new String(decrypted);
    }

}
