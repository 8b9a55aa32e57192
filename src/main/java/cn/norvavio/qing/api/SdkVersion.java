/*
 * Reports the SDK version as the fixed string "1.3.0".
 */
package cn.norvavio.qing.api;

/**
 * Sdk Version
 */
public final class SdkVersion {
    public static String getVersion() {
        return "1.3.0";
    }
}
