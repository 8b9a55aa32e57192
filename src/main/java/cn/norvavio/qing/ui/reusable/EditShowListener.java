/*
 * Callbacks a host implements to get a file path or an open notice.
 */
package cn.norvavio.qing.ui.reusable;

/**
 * 对浏览和编辑的监听
 */
public interface EditShowListener {
    void onFilePathReady(String path);

    void onOpenInWps();
}
