/*
 * Wraps Android's Uri.Builder: it starts from a parsed base URL, path segments and query
 * parameters are appended in call order, and build returns the string. The query helpers skip a
 * parameter whose value is null, or empty, or whose flag is false.
 */
package cn.norvavio.qing.net;

import android.net.Uri;
import android.text.TextUtils;

public class UrlBuilder {
    private Uri.Builder builder;

    public UrlBuilder(String url) {
        builder = Uri.parse(url).buildUpon();
    }

    public void appendPath(String path) {
        builder.appendPath(path);
    }

    public void appendQueryLong(String param, Long src) {
        if (src == null) {
            return;
        }
        builder.appendQueryParameter(param, String.valueOf(src));
    }

    public void appendQueryString(String param, String src) {
        if (src == null) {
            return;
        }
        builder.appendQueryParameter(param, src);
    }

    public void appendQueryIfNotEmpty(String param, String src) {
        if (!TextUtils.isEmpty(src)) {
            appendQueryString(param, src);
        }
    }

    public void appendQueryIf(String param, String src, boolean goAppend) {
        if (goAppend) {
            appendQueryString(param, src);
        }
    }

    /**
     * The long is boxed on its way to appendQueryLong, so that null check never applies; only
     * goAppend decides.
     */
    public void appendQueryLongIf(String param, long src, boolean goAppend) {
        if (goAppend) {
            appendQueryLong(param, src);
        }
    }

    public String build() {
        return builder.build().toString();
    }
}
