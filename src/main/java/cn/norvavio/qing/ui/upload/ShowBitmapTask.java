/*
 * Runs on the main thread to put a loaded bitmap into its view, but only if the view still exists
 * and still wants this url; otherwise a rebound view would show another item's picture. A null
 * bitmap falls back to a gray background.
 */
package cn.norvavio.qing.ui.upload;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import cn.norvavio.qing.R;

/**
 * 显示图片
 */
class ShowBitmapTask implements Runnable {

    final AsyncImageLoader loader;
    private WeakReference imageViewRef;
    private Bitmap bitmap;
    private String url;

    public ShowBitmapTask(AsyncImageLoader loader, ImageView imageView, String url, Bitmap bitmap) {
        this.loader = loader;
        this.imageViewRef = new WeakReference(imageView);
        this.url = url;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        ImageView imageView = (ImageView) imageViewRef.get();
        if (imageView != null) {
            if (!loader.isViewReused(imageView, url)) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setBackgroundResource(R.color.color_normal_gray);
                }
            }
        }
    }
}
