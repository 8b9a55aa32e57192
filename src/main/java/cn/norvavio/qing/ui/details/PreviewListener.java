package cn.norvavio.qing.ui.details;

/**
 * Defines a common interface for the fragment callbacks.
 */
public interface PreviewListener {

    /**
     * Called by PreviewWebFragment when no preview URL was given.
     */
    void onPreviewUrlMissing();
    
    /**
     * Called when the sid request fails or is not ok.
     */
    void onSidRequestFailed();
    
}
