/*
 * Reads every image in MediaStore's external image table off the main thread and groups the images
 * by bucket name into a FolderGroup. The group holds a list of folder names and a map from each
 * name to its images as FileItem objects. Rows whose file is missing or unreadable are skipped,
 * and the folder names are sorted with the camera folder first.
 */
package cn.norvavio.qing.ui.upload;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片列表加载器
 */
public class ImageListLoader extends android.support.v4.content.AsyncTaskLoader {
    /*
    *加载文件夹数据
    */
    @Override
    public Object loadInBackground() {
        return loadImageFolders();
    }

    public ImageListLoader(Context context) {
        super(context);
    }

    /*
    * 加载文件夹之Helper方法：按所在文件夹对外存储中的图片分组
    */
    public FolderGroup loadImageFolders() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Only these four columns are read, and each column index is looked up by name for every
        // row.
        String projection[] = new String[]{"_data", "date_modified", "_display_name", "bucket_display_name"};

        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);

        FolderGroup folderGroup = new FolderGroup();
        folderGroup.files = new ArrayList();
        folderGroup.filesByName = new HashMap();

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("_data"));

            // item.size is filled from the date_modified column, not from a byte count.
            Long size = Long.valueOf(cursor.getLong(cursor.getColumnIndex("date_modified")));

            String folder = cursor.getString(cursor.getColumnIndex("bucket_display_name"));

            String name = cursor.getString(cursor.getColumnIndex("_display_name"));

            FileItem item = new FileItem(folderGroup);
            item.path = path;
            item.size = size;
            item.name = name;
            // The check comes after the item is built, so a skipped row simply drops its item.
            if (path == null || !new File(path).exists() || !new File(path).canRead()) {
                continue;
            }
            // Folder names are listed in first-seen order until the sort below, and images inside
            // a folder keep cursor order.
            if (!folderGroup.filesByName.containsKey(folder)) {
                //首次出现的文件夹：记录文件夹名，新建列表并放入存在且可读的图片
                folderGroup.files.add(folder);
                ArrayList groupFiles = new ArrayList();

                // Every image is checked for existence and readability before reaching here, so a
                // folder is only listed once it has a readable image.
                groupFiles.add(item);
                //以folder为键加入到folderGroup中
                folderGroup.filesByName.put(folder, groupFiles);
            } else {
                //已有的文件夹：直接加入对应列表
                ((ArrayList) folderGroup.filesByName.get(folder)).add(item);
            }
        }
        // Only the name list is sorted; the map keys stay the same, so lookups by name still work.
        cursor.close();
        folderGroup.files = FileUtil.sortByName(folderGroup.files);
        return folderGroup;
    }

    @Override
    protected void onStartLoading() {
        // forceLoad on every start makes each start rescan MediaStore.
        forceLoad();
        super.onStartLoading();
    }
}
