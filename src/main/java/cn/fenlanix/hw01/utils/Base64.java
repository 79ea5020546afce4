/*
 * Encodes bytes with '-' and '_' in place of '+' and '/', with no line breaks, keeping '='
 * padding.
 */
package cn.fenlanix.hw01.utils;

/**
 * Base64（URL 安全、不换行，可放进 URL 路径）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
    }
}
