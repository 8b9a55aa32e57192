/*
 * Resolves a MIME type from a path or URL by its extension. getExtension strips any fragment,
 * query and directory part and returns the text after the last dot. getMimeType lowercases that
 * extension, asks Android's MimeTypeMap, and falls back to a small built-in table filled once in
 * the static block.
 */
package cn.norvavio.qing.journal;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MimeUtils {
	private static final Map mimeTypes = new HashMap();

	static {
		register("log", "text/plain");
		register("et", "application/kset");
		register("ett", "application/kset");
		register("dps", "application/ksdps");
		register("dpt", "application/ksdps");
		register("wps", "application/kswps");
		register("wpt", "application/kswps");
	}

	public static String getMimeType(String path) {
		assert (path != null);
		String extension = getExtension(path).toLowerCase(Locale.US);
		// Fall back to the registered types when the system map has none
		String mimeType = MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(extension);
		if (mimeType == null) {
			mimeType = (String) MimeUtils.mimeTypes.get(extension);
		}
		return mimeType;
	}

	/**
	 * Example: a/b/photo.JPG?x=1#top loses #top, then ?x=1, then a/b/, leaving photo.JPG and
	 * giving JPG. Names with spaces, non-ASCII characters or no dot give an empty string, and so
	 * does a trailing dot.
	 */
	public static String getExtension(String filename) {
		String fileExt = "";
		if (!TextUtils.isEmpty(filename)) {
			// Remove fragment and query from path
			int idx = filename.lastIndexOf('#');
			// idx > 0 keeps a '#' or '?' at position 0; the pattern check below then rejects the
			// name, so the result is empty.
			if (idx > 0) {
				filename = filename.substring(0, idx);
			}
			idx = filename.lastIndexOf('?');
			if (idx > 0) {
				filename = filename.substring(0, idx);
			}
			// Retrieve filename from path
			idx = filename.lastIndexOf('/');
			if (idx >= 0) {
				filename = filename.substring(idx + 1);
			}
			if (!TextUtils.isEmpty(filename)
					&& Pattern.matches("[a-zA-Z_0-9\\.\\-\\(\\)\\%]+", filename)) {
				idx = filename.lastIndexOf('.');
				if (idx >= 0) {
					fileExt = filename.substring(idx + 1);
				}
			}
		}
		return fileExt;
	}

	private static void register(String extension, String type) {
		MimeUtils.mimeTypes.put(extension, type);
	}
}
