/*
 * Static helpers for the upload screens: checking external storage, listing and sorting directory
 * contents, classifying paths by type and size, making image thumbnails and formatting byte sizes.
 * Directory listing and sortFiles use FileComparator so directories come first, while sortByName
 * orders folder-name lists with NameComparator.
 */
package cn.norvavio.qing.ui.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件工具类
 */
public class FileUtil {
    /**
     * 获得文件列表
     * 传入目录路径以及排序方向
     * @param path： 目录路径
     * @param sort： 是否升序
     * @return： 返回文件列表，路径不是目录时返回null
     */
    public static ArrayList listFiles(String path, boolean sort) {
        ArrayList files = new ArrayList();
        assert (path != null);
        File dir = new File(path);
        // A missing path, or one that is not a directory, yields null rather than an empty list.
        if ((dir != null) && (dir.exists()) && (dir.isDirectory())) {

            File[] listFiles = dir.listFiles();
            // File.listFiles returns null on an I/O error, such as an unreadable directory, and
            // that null is passed on.
            if (listFiles == null)
                return null;
            for (int i = 0; i < listFiles.length; ++i) {
                File file = listFiles[i];
                if ((file.exists()) && (!file.isHidden()))
                    files.add(file);
            }
            // Sorting happens after hidden and vanished entries are dropped; sort=true gives
            // ascending order.
            Collections.sort(files, new FileComparator(sort));
        } else {
            files = null;
        }
        return files;
    }

    /**
     * 判断外存储是否挂载
     * @return 外存储是否已挂载
     */
    public static boolean isStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so read-only or removed storage
        // counts as not mounted.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * 获取外存储的根目录
     * @return 外部存储根目录
     */
    public static String getExternalStorageRoot() {
        return isStorageMounted() ? Environment.getExternalStorageDirectory().getPath() : null;
    }

    public static String getDocumentsDirectory() {
        // Null when storage is not mounted; otherwise the documents folder under the storage root,
        // whether or not that folder exists.
        return isStorageMounted() ? Environment.getExternalStorageDirectory().getPath() + "/documents" : null;
    }

    public static boolean isDirectoryPath(String path) {
        assert (path != null);

        return new File(path).isDirectory();
    }

    public static ArrayList filterFiles(List tmpFiles) {
        ArrayList f = new ArrayList();
        for (int i = 0; i < tmpFiles.size(); ++i) {
            // Each entry is rebuilt from its path, and anything that is not a directory is kept,
            // including paths that no longer exist.
            File file = new File(((File) tmpFiles.get(i)).getPath());
            if (!file.isDirectory())
                f.add(file);
        }
        return f;
    }

    public static boolean isFilePath(String path) {
        return new File(path).isFile();
    }

    public static boolean isLargeFile(String path) {
        // The limit is 30 MiB: 31,457,280 bytes gives exactly 30.0 and is not large, while one
        // byte more is.
        return new File(path).length() / 1024.0D / 1024.0D > 30.0D;
    }

    public static boolean isEmptyFile(String path) {
        // File.length is also 0 for a missing file, so a missing path counts as empty.
        return new File(path).length() == 0L;
    }

    public static boolean hasDocumentsDirectory() {
        // The root is checked first so that a null documents path never reaches new File.
        return getExternalStorageRoot() == null ? false : new File(getDocumentsDirectory()).exists();
    }

    public static List sortFiles(List files, boolean sort) {
        if (files != null) {
            // Sorts the given list in place and returns the same list, or returns null for null.
            Collections.sort(files, new FileComparator(sort));
        }
        return files;
    }

    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        int rowScale, colScale, scale, i;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, which gives the image size without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int imageHeight = options.outHeight;
        rowScale = options.outWidth / width;
        colScale = imageHeight / height;
        // The smaller ratio is used so that neither side drops below the target: a 4000x3000 image
        // for 200x200 gives ratios 20 and 15, so the sample size is 15. width and height must be
        // non-zero because they are divisors.
        if (rowScale < colScale)
            scale = rowScale;
        else
            scale = colScale;
        options.inSampleSize = scale > 0 ? scale : 1;
        Bitmap bitmap = null;
        // Up to five attempts, doubling the sample size after each OutOfMemoryError: 15, 30, 60,
        // 120, 240 in the example.
        for (i = 0; i < 5; ++i) {
            try {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                break;
            } catch (OutOfMemoryError e) {
                Log.d("FileUtil getImageThumbnail", e.getMessage());
                options.inSampleSize *= 2;
            }
        }
        // If all five attempts failed, the sample size is set to the larger ratio, 20 in the
        // example.
        if (bitmap == null) {
            if (rowScale > colScale)
                options.inSampleSize = rowScale;
            else
                options.inSampleSize = colScale;
        }
        // This decode runs whether or not the loop succeeded, using whatever options the steps
        // above left.
        try {
            bitmap = BitmapFactory.decodeFile(imagePath, options);
        } catch (OutOfMemoryError e) {
            Log.e("FileUtil", e.getMessage());
        }

        // The decoded bitmap is scaled and centre-cropped to exactly width by height.
        if (bitmap != null)
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, 2);

        return bitmap;
    }

    public static ArrayList sortByName(ArrayList files) {
        if (files != null) {
            Collections.sort(files, new NameComparator(true));
        }
        return files;
    }

    /**
     * 返回文件大小格式化
     * @param size: 文件大小
     * @return: 带单位（B、K、M、G）的字符串
     */
    private static String formatByteSize(long size) {
        // The #.00 pattern always shows two decimals and drops a zero integer part: 1536 bytes
        // gives 1.50K, 500 gives 500.00B and 0 gives .00B.
        DecimalFormat format = new DecimalFormat("#.00");
        if (size < 1024L)
            return format.format((double) size) + "B";
        // The thresholds are 1024, 1024 squared and 1024 cubed, so K, M and G are binary units.
        if (size < 1048576L)
            return format.format(size / 1024.0D) + "K";
        if (size < 1073741824L)
            return format.format(size / 1048576.0D) + "M";

        return format.format(size / 1073741824.0D) + "G";
    }

    /**
     * 返回文件大小的格式化字符串
     */
    public static String formatFileSize(File file) {
        return formatByteSize(file.length());
    }
}
