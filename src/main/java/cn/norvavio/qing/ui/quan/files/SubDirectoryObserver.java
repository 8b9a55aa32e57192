/*
 * Per-directory watcher owned by RecursiveFileObserver; it turns each event's entry name into a
 * full path and hands both its own path and that full path to handleEvent.
 */
package cn.norvavio.qing.ui.quan.files;

import android.os.FileObserver;

import java.util.concurrent.ConcurrentHashMap;

class SubDirectoryObserver extends FileObserver {
    private String path;

    final RecursiveFileObserver owner;
    String parentPath;
    ConcurrentHashMap children;

    public SubDirectoryObserver(RecursiveFileObserver owner, String path, int mask) {
        super(path, mask);
        this.owner = owner;
        this.path = path;
        children = new ConcurrentHashMap();
    }

    @Override
    public void onEvent(int event, String s) {
        String wholePath;
        // With no entry name the event concerns the directory itself; otherwise, for path /c/a and
        // name b.doc, wholePath is /c/a/b.doc.
        if (s == null) {
            wholePath = this.path;
        } else {
            wholePath = this.path + "/" + s;
        }
        owner.handleEvent(event, this.path, wholePath);
    }
}
