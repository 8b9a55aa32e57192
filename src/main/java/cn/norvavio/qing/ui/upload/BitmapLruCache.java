/*
 * Measures cached bitmaps by their pixel bytes. When the cache evicts an entry to stay within its
 * budget, it unbinds the views still showing that url and then recycles the bitmap.
 */
package cn.norvavio.qing.ui.upload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Set;

class BitmapLruCache extends android.support.v4.util.LruCache {

    final AsyncImageLoader loader;

    BitmapLruCache(AsyncImageLoader loader, int maxSize) {
        super(maxSize);
        this.loader = loader;
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        recycleEvicted(evicted, (String) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return bitmapSize((String) key, (Bitmap) value);
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
        // The size is row stride times height; for example, 100 rows of 400 bytes count as 40000
        // toward the budget.
        final int bitmapSize = bitmap.getRowBytes() * bitmap.getHeight();
        return bitmapSize;
    }

    protected void recycleEvicted(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // Only evictions recycle here; for explicit removals and replacements, the caller keeps
        // responsibility for oldValue.
        if (evicted) {
            // Views are matched by url value, so every view bound to the evicted url loses its
            // image, not just one.
            if (loader.imageViewTags.containsValue(key)) {
                Set<ImageView> viewSet = loader.imageViewTags.keySet();
                for (ImageView imageView : viewSet) {
                    String eData = (String) loader.imageViewTags.get(imageView);
                    if (eData != null) {
                        if (eData.equals(key)) imageView.setImageBitmap(null);
                    } else {
                        return;
                    }
                }
            }
            if (oldValue != null && !oldValue.isRecycled()) {
                oldValue.recycle();
            }
        }
    }
}
