/*
 * Image request that carries resource ids for the loading, failed and success states, the current
 * load state and the registration id given by the engine, and turns the current state into
 * drawables.
 */
package cn.norvavio.qing.image.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;

class ImageRequest2 extends ImageRequest {
    /**
     * A resource id of 0 means no drawable for that slot.
     */
    private int loadingResId = 0;
    private int loadingBgResId = 0;
    private int failResId = 0;
    private int failBgResId = 0;
    private int successResId = 0;

    private LoadState loadState = LoadState.Loading;
    private long registrationId;

    public ImageRequest2(String namespace, String url) {
        super(namespace, url);
    }

    public void setLoadState(LoadState loadState) {
        this.loadState = loadState;
    }

    public int getCurrentResId() {
        // Loading gives loadingResId, LoadFail gives failResId and LoadSuccess gives 0, so no
        // foreground drawable is made on success.
        return LoadState.Loading.equals(loadState) ? loadingResId
                : (LoadState.LoadFail.equals(loadState) ? failResId : 0);
    }

    public int getCurrentBgResId() {
        if (LoadState.Loading.equals(loadState)) {
            return loadingBgResId;
        } else if (LoadState.LoadFail.equals(loadState)) {
            return failBgResId;
        } else if (LoadState.LoadSuccess.equals(loadState)) {
            // On success, successResId serves as the background layer drawn under the bitmap.
            return successResId;
        }
        assert false;
        return 0;
    }

    public void setRegistrationId(long registrationId) {
        this.registrationId = registrationId;
    }

    public long getRegistrationId() {
        return registrationId;
    }

    public void setLoadingResIds(int resId, int bgResId) {
        this.loadingResId = resId;
        this.loadingBgResId = bgResId;
    }

    public void setFailResIds(int resId, int failBgResId) {
        this.failResId = resId;
        this.failBgResId = failBgResId;
    }

    public void setSuccessResId(int resId) {
        this.successResId = resId;
    }

    public Drawable getCurrentDrawable(Context context) {
        int resId = getCurrentResId();
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }

    public Drawable getCurrentBgDrawable(Context context) {
        int resId = getCurrentBgResId();
        // A zero id yields null, and ImageLoader then uses the foreground without a background
        // layer.
        return resId != 0 ? context.getResources().getDrawable(resId) : null;
    }
}
