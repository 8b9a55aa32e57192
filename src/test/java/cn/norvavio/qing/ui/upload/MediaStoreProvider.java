package cn.norvavio.qing.ui.upload;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store as far as the pickers use it: rows inserted under the images or the
 * files URI, queried with the caller's own projection and selection. Images are files as well.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the provider under the media authority for the running test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table media (_id integer primary key, _data text, date_modified integer,"
                + " _display_name text, bucket_display_name text, image integer)");
        return true;
    }

    private static boolean images(Uri uri) {
        return uri.getPath().contains("/images/");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("image", images(uri) ? 1 : 0);
        return ContentUris.withAppendedId(uri, db.insert("media", null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String where = images(uri) ? "image = 1" : null;
        if (selection != null) {
            where = where == null ? selection : where + " and (" + selection + ")";
        }
        return db.query("media", projection, where, args, null, null, order);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
