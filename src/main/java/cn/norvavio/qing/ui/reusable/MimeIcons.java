/*
 * Picks a file-type icon resource from a file name's extension, in a large (100-suffixed) and a
 * small (36-suffixed) set. Static blocks fill one map per size with document, archive, executable
 * and source-code extensions. getIconRes uses the large map and getTypeIconRes the small one. Both
 * take the text after the last dot and lowercase it, then fall back to Android's MimeTypeMap for
 * an audio, image or video icon, and otherwise use a generic icon.
 */
package cn.norvavio.qing.ui.reusable;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import cn.norvavio.qing.R;

public class MimeIcons {
    /**
     * Extension to small icon id, read only by getTypeIconRes.
     */
    private static final Map extIcons = new HashMap();
    /**
     * Extension to large icon id, read only by getIconRes.
     */
    private static final Map typeIcons = new HashMap();

    static {
        // Static initialisers run in source order, so both maps already exist here. Keys must be
        // lowercase because lookups lowercase the extension.
        putExtIcon("txt", R.drawable.cs_type_txt_36);
        putExtIcon("pdf", R.drawable.cs_type_pdf_36);
        putExtIcon("docx", R.drawable.cs_type_docx_36);
        putExtIcon("doc", R.drawable.cs_type_doc_36);
        putExtIcon("wps", R.drawable.cs_type_wps_36);
        putExtIcon("xlsx", R.drawable.cs_type_xlsx_36);
        putExtIcon("xls", R.drawable.cs_type_xls_36);
        putExtIcon("et", R.drawable.cs_type_et_36);
        putExtIcon("pptx", R.drawable.cs_type_pptx_36);
        putExtIcon("ppt", R.drawable.cs_type_ppt_36);
        putExtIcon("dpt", R.drawable.cs_type_dpt_36);

        // All archive extensions share one zip icon, and the source-code extensions below share
        // one source icon.
        putExtIcon("7z", R.drawable.cs_type_zip_36);
        putExtIcon("zip", R.drawable.cs_type_zip_36);
        putExtIcon("rar", R.drawable.cs_type_zip_36);
        putExtIcon("tar", R.drawable.cs_type_zip_36);
        putExtIcon("gzip", R.drawable.cs_type_zip_36);
        putExtIcon("bz2", R.drawable.cs_type_zip_36);
        putExtIcon("lzh", R.drawable.cs_type_zip_36);

        putExtIcon("exe", R.drawable.cs_type_exe);

        putExtIcon("html", R.drawable.cs_type_source_36);
        putExtIcon("java", R.drawable.cs_type_source_36);
        putExtIcon("h", R.drawable.cs_type_source_36);
        putExtIcon("c", R.drawable.cs_type_source_36);
        putExtIcon("cpp", R.drawable.cs_type_source_36);
        putExtIcon("m", R.drawable.cs_type_source_36);
        putExtIcon("php", R.drawable.cs_type_source_36);
        putExtIcon("py", R.drawable.cs_type_source_36);

        // The large set has the same extensions as the small one, so each name gets matching icons
        // in both sizes.
        putTypeIcon("txt", R.drawable.cs_type_txt_100);
        putTypeIcon("pdf", R.drawable.cs_type_pdf_100);
        putTypeIcon("docx", R.drawable.cs_type_docx_100);
        putTypeIcon("doc", R.drawable.cs_type_doc_100);
        putTypeIcon("wps", R.drawable.cs_type_wps_100);
        putTypeIcon("xlsx", R.drawable.cs_type_xlsx_100);
        putTypeIcon("xls", R.drawable.cs_type_xls_100);
        putTypeIcon("et", R.drawable.cs_type_et_100);
        putTypeIcon("pptx", R.drawable.cs_type_pptx_100);
        putTypeIcon("ppt", R.drawable.cs_type_ppt_100);
        putTypeIcon("dpt", R.drawable.cs_type_dpt_100);

        putTypeIcon("7z", R.drawable.cs_type_zip_100);
        putTypeIcon("zip", R.drawable.cs_type_zip_100);
        putTypeIcon("rar", R.drawable.cs_type_zip_100);
        putTypeIcon("tar", R.drawable.cs_type_zip_100);
        putTypeIcon("gzip", R.drawable.cs_type_zip_100);
        putTypeIcon("bz2", R.drawable.cs_type_zip_100);
        putTypeIcon("lzh", R.drawable.cs_type_zip_100);

        putTypeIcon("exe", R.drawable.cs_type_exe_100);

        putTypeIcon("html", R.drawable.cs_type_source_100);
        putTypeIcon("java", R.drawable.cs_type_source_100);
        putTypeIcon("h", R.drawable.cs_type_source_100);
        putTypeIcon("c", R.drawable.cs_type_source_100);
        putTypeIcon("cpp", R.drawable.cs_type_source_100);
        putTypeIcon("m", R.drawable.cs_type_source_100);
        putTypeIcon("php", R.drawable.cs_type_source_100);
        putTypeIcon("py", R.drawable.cs_type_source_100);
    }

    private static void putExtIcon(String ext, int resId) {
        extIcons.put(ext, resId);
    }

    private static void putTypeIcon(String ext, int resId) {
        typeIcons.put(ext, resId);
    }

    public static int getIconRes(String name) {
        // A null name fails here when assertions are enabled, and otherwise at lastIndexOf.
        assert name != null;
        int defaultIconId = R.drawable.cs_type_others_100;
        // With no dot at all the generic icon is kept, e.g. for "README".
        int extPos = name.lastIndexOf('.');

        if (extPos >= 0) {
            String extension;
            // First and last dot both at index 0 means a single leading dot, as in ".bashrc",
            // which gets the generic icon; "..x" passes and yields extension "x".
            int validPos = name.indexOf('.', 0);

            //非法文件名
            if (0 == validPos && 0 == extPos) {
                return defaultIconId;
            }

            // Locale.US keeps lowercasing independent of the device language: "Report.DOCX"
            // becomes "docx" and maps to the large docx icon.
            extension = name.substring(extPos + 1).toLowerCase(Locale.US);
            if (typeIcons.containsKey(extension)) {
                defaultIconId = (Integer) typeIcons.get(extension);
            }
            else {
                // Unmapped extensions fall back to the platform MIME table: "jpg" gives an image/
                // type and the picture icon. Any other type keeps the generic icon.
                String category = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (category != null) {
                    if (category.startsWith("audio/")) {
                        defaultIconId = R.drawable.cs_type_audio_100;
                    }
                    else if (category.startsWith("image/")) {
                        defaultIconId = R.drawable.cs_type_pic_100;
                    }
                    else if (category.startsWith("video/")) {
                        defaultIconId = R.drawable.cs_type_video_100;
                    }
                }
            }
        }

        return defaultIconId;
    }

    private static final Set compressedExts = new HashSet();

    static {
        compressedExts.add("7z");
        compressedExts.add("zip");
        compressedExts.add("rar");
        compressedExts.add("tar");
        compressedExts.add("gzip");
        compressedExts.add("bz2");
        compressedExts.add("lzh");
        compressedExts.add("apk");

        // binary types
        compressedExts.add("exe");
        compressedExts.add("com");
        compressedExts.add("bat");
        compressedExts.add("dll");
        compressedExts.add("pyc");
        compressedExts.add("msi");
        compressedExts.add("so");
    }

    public static int getTypeIconRes(String name) {
        assert name != null;
        int defaultIconId = R.drawable.cs_type_others;
        // Follows the same steps as getIconRes but with the small icons; "archive.ZIP" gives the
        // small zip icon.
        int extPos = name.lastIndexOf('.');

        if (extPos >= 0) {
            String extension;
            int validPos = name.indexOf('.', 0);

            //非法文件名
            if (0 == validPos && 0 == extPos) {
                return defaultIconId;
            }

            extension = name.substring(extPos + 1).toLowerCase(Locale.US);
            if (extIcons.containsKey(extension)) {
                defaultIconId = (Integer) extIcons.get(extension);
            }
            else {
                String category = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                if (category != null) {
                    if (category.startsWith("audio/")) {
                        defaultIconId = R.drawable.cs_type_audio;
                    }
                    else if (category.startsWith("image/")) {
                        defaultIconId = R.drawable.cs_type_pic;
                    }
                    else if (category.startsWith("video/")) {
                        defaultIconId = R.drawable.cs_type_video;
                    }
                }
            }
        }

        return defaultIconId;
    }
}
