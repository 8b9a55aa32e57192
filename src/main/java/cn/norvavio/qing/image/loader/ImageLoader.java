/*
 * Shows images from ImageCacheManager in ImageViews and tracks each view until its image arrives
 * or fails. init registers this loader as a callback and keeps the returned id. display loads at
 * once when the view has a size, or waits for layout through LayoutListener. displayRequest draws
 * a cached bitmap right away, or shows the loading drawables and keeps the view pending until an
 * onImageLoaded callback resolves it. init, release and displayRequest must run on the main
 * thread.
 */
package cn.norvavio.qing.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Users should manage the life cycle of the instance themselves.
 */
public class ImageLoader implements ImageCallback {
    /**
     * Id from registerCallback; passed to every loadImage call and to unregisterCallback.
     */
    private long requestId;

    private int pendingCount = 0;
    private int retryCount = 0;

    private ImageCacheManager engine;

    private Context appContext;
    /**
     * One entry per view, so a newer request for the same view replaces the older one.
     */
    private HashMap<ImageView, ImageRequest2> pendingRequests = new HashMap<ImageView, ImageRequest2>();
    /**
     * Views showing a loaded bitmap, which release resets.
     */
    private HashSet<ImageView> loadedViews = new HashSet<ImageView>();

    public void init(Context context) {
        checkMainThread();

        appContext = context.getApplicationContext();
        engine = ImageCacheManager.getInstance(context);
        requestId = engine.registerCallback(this);
    }

    public void release() {
        checkMainThread();
        engine.unregisterCallback(requestId);
        engine = null;
        // With no bitmap and no request, each view's drawable becomes null after the old one is
        // marked not in use.
        for (ImageView view : loadedViews) {
            setResultDrawable(view, null, null);
        }
        loadedViews.clear();
        pendingRequests.clear();
    }

    public void display(ImageView view, String namespace, String url, int loadingResId, int failResId) {
        displayWithOptions(view, namespace, url, loadingResId, 0, failResId, 0, 0);
    }

    public void displayWithOptions(ImageView view, String namespace, String url, int loadingResId,
            int loadingBgResId, int failResId, int failBgResId, int successResId) {
        ImageRequest2 request = new ImageRequest2(namespace, url);
        request.setLoadingResIds(loadingResId, loadingBgResId);
        request.setFailResIds(failResId, failBgResId);
        request.setSuccessResId(successResId);
        // Only this namespace turns the cache flag on; others keep the request's default.
        if ("file_thumbnail".equals(namespace)) {
            request.cacheEnabled = true;
        }

        // The size is copied into the request before loading; with no size yet the load waits for
        // layout, and if the observer is no longer alive nothing happens.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            request.width = view.getWidth();
            request.height = view.getHeight();
            displayRequest(view, request);

        } else if (view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, view, request));

        }
    }

    public void displayRequest(ImageView view, ImageRequest2 request) {
        checkMainThread();
        // After release the engine is null and requests are ignored.
        if (engine == null) {
            return;
        }

        // A rejected URL shows the fail drawables and the view is dropped from both collections.
        if (!isValidUrl(request)) {
            request.setLoadState(LoadState.LoadFail);
            setResultDrawable(view, null, request);
            loadedViews.remove(view);
            pendingRequests.remove(view);
            return;
        }

        LoadResult result = engine.loadImage(request, requestId);
        RefCountedBitmap cachedBitmap = result.bitmap;
        request.setRegistrationId(result.loadId);

        if (cachedBitmap != null) {
            request.setLoadState(LoadState.LoadSuccess);
            setResultDrawable(view, cachedBitmap, request);
            // The cached reference is released once the view's drawable has been built from it.
            cachedBitmap.release();
            loadedViews.add(view);
            pendingRequests.remove(view);

        } else {
            // No bitmap yet: the loading drawables are shown and the view waits in pendingRequests
            // until a callback matches its registration id.
            setResultDrawable(view, null, request);
            loadedViews.remove(view);
            pendingRequests.put(view, request);
        }
    }

    private boolean isValidUrl(ImageRequest2 request) {
        if (TextUtils.isEmpty(request.url)) {
            return false;
        }

        try {
            URL url = new URL(request.url);
            if (!"http".equalsIgnoreCase(url.getProtocol())
                    && !"https".equalsIgnoreCase(url.getProtocol())) {
                return false;
            }

            return true;
        } catch (MalformedURLException e) {
        }

        return false;
    }

    /**
     * The old drawable is first marked not in use. With no bitmap, a null request or a zero
     * current id clears the image, so a background alone is never shown; otherwise the state's
     * drawable is layered over its background. A bitmap is drawn over the current background,
     * which on success is the success resource.
     */
    private void setResultDrawable(ImageView view, RefCountedBitmap bitmap, ImageRequest2 request) {
        if (view != null) {
            unmarkRecyclable(view.getDrawable());
            if (bitmap == null) {
                if (request == null || request.getCurrentResId() == 0) {
                    view.setImageDrawable(null);
                } else {
                    view.setImageDrawable(
                            layerDrawables(request.getCurrentDrawable(appContext),
                                    request.getCurrentBgDrawable(appContext)));
                }
            } else {
                assert (request != null);
                view.setImageDrawable(
                        layerDrawables(createDrawable(bitmap),
                                request.getCurrentBgDrawable(appContext)));
            }
        }
    }

    /**
     * d2, when present, is the earlier layer and is drawn below d1. Without d2, d1 is used alone.
     */
    private Drawable layerDrawables(Drawable d1, Drawable d2) {
        return d2 != null ? new LayerDrawable(new Drawable [] {d2, d1}) : d1;
    }

    private CountedBitmapDrawable createDrawable(RefCountedBitmap cachedBitmap) {
        CountedBitmapDrawable result = new CountedBitmapDrawable(appContext.getResources(),
                cachedBitmap);
        result.setInUse(true);
        return result;
    }

    /**
     * Recurses into LayerDrawable layers, so a bitmap drawable inside a layered image is also
     * marked not in use.
     */
    private static void unmarkRecyclable(Drawable drawable) {
        if (drawable != null) {
            if (drawable instanceof UsageListener) {
                ((UsageListener) drawable).setInUse(false);
            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                for (int i = 0, count = layerDrawable.getNumberOfLayers(); i < count; i++) {
                    unmarkRecyclable(layerDrawable.getDrawable(i));
                }
            }
        }
    }

    @Override
    public void onImageLoaded(ImageRequest request, HashSet registrationIds, RefCountedBitmap cachedBitmap) {
        // Success callback: a pending view matches by registration id or by equal cache key, so
        // views waiting on the same image under another id also get it; each match is drawn, moved
        // to loadedViews and removed here.
        for (Iterator<Map.Entry<ImageView, ImageRequest2>> it2 = pendingRequests.entrySet().iterator();
                it2.hasNext(); ) {
            Map.Entry<ImageView, ImageRequest2> entry2 = it2.next();
            ImageRequest2 request2 = entry2.getValue();
            if (registrationIds.contains(request2.getRegistrationId())
                    || isSameKey(request, request2)) {
                request2.setLoadState(LoadState.LoadSuccess);
                setResultDrawable(entry2.getKey(), cachedBitmap, request2);
                loadedViews.add(entry2.getKey());
                it2.remove();
            }
        }
    }

    @Override
    public void onImageLoaded(ImageRequest key, HashSet registrationIds) {
        // This overload marks matching views LoadFail and shows their fail drawables; it matches
        // by registration id only and adds nothing to loadedViews.
        for (Iterator<Map.Entry<ImageView, ImageRequest2>> it2 = pendingRequests.entrySet().iterator();
             it2.hasNext(); ) {
            Map.Entry<ImageView, ImageRequest2> entry2 = it2.next();
            ImageRequest2 request2 = entry2.getValue();
            if (registrationIds.contains(request2.getRegistrationId())) {
                request2.setLoadState(LoadState.LoadFail);
                setResultDrawable(entry2.getKey(), null, request2);
                it2.remove();
            }
        }
    }

    private boolean isSameKey(ImageRequest request2, ImageRequest request) {
        return ImageCacheManager.buildCacheKey(request2).equals(ImageCacheManager.buildCacheKey(request));
    }

    private void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must call in main thread.");
        }
    }
}
