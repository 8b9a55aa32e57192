/*
 * Watches a directory tree by keeping one SubDirectoryObserver per directory in subObservers,
 * keyed by path, and updating that map as directories appear and vanish. Each sub-observer
 * forwards its events to handleEvent, which adds watches for new or moved-in directories, drops
 * them for deleted or moved-out ones, and reports changed files to
 * SyncNotifyService.onFileChanged. Each entry also records its parent and child paths, so a
 * subtree can be removed without rescanning the disk.
 */
package cn.norvavio.qing.ui.quan.files;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

class RecursiveFileObserver extends FileObserver {
    final SyncNotifyService service;

    String rootPath;
    int mask;

    /**
     * Null until the first startWatching and again after stopWatching; addWatch and both remove
     * methods do nothing while it is null.
     */
    ConcurrentHashMap subObservers;

    public RecursiveFileObserver(SyncNotifyService service, String path, int mask) {
        super(path, mask);
        this.service = service;
        rootPath = path;
        this.mask = mask;
    }

    @Override
    public void startWatching() {
        // A populated map means the tree was already scanned, so the existing observers are only
        // restarted.
        if (subObservers != null && !subObservers.isEmpty()) {
            startAll();
            return;
        }

        subObservers = new ConcurrentHashMap();

        // Iterative depth-first walk: stack holds directories still to visit and parents the
        // directory each was found in; both are pushed and popped in pairs so they stay aligned,
        // and the root is recorded as its own parent.
        Stack stack = new Stack();
        stack.push(this.rootPath);

        Stack parents = new Stack();
        parents.push(this.rootPath);

        while (!stack.isEmpty()) {
            String currentPath = String.valueOf(stack.pop());
            String parentPath = String.valueOf(parents.pop());
            SubDirectoryObserver subDirectoryObserver = new SubDirectoryObserver(this,
                    currentPath, mask);
            subDirectoryObserver.parentPath = parentPath;
            subObservers.put(currentPath, subDirectoryObserver);
            File file = new File(currentPath);
            File[] curFiles = file.listFiles();
            if (curFiles != null) {
                for (File subFile : curFiles) {
                    if (subFile.isDirectory()
                            && !subFile.getName().equals(".")
                            && !subFile.getName().equals("..")) {
                        stack.push(subFile.getPath());
                        parents.push(currentPath);
                        // children serves as a set of paths, with each path used as both key and
                        // value.
                        subDirectoryObserver.children.put(subFile.getPath(), subFile.getPath());
                    }
                }
            }
        }
        startAll();
    }

    @Override
    public void stopWatching() {
        if (subObservers != null) {
            Iterator iterator = subObservers.values().iterator();
            while (iterator.hasNext()) {
                ((SubDirectoryObserver)iterator.next()).stopWatching();
            }

            // Dropping the map makes a later startWatching walk the disk again instead of reusing
            // stopped observers.
            subObservers.clear();
            subObservers = null;
        }
    }

    public void startAll() {
        if (subObservers != null) {
            Iterator iterator = this.subObservers.values().iterator();
            while (iterator.hasNext()) {
                ((SubDirectoryObserver)iterator.next()).startWatching();
            }
        }
    }

    public void addWatch(String parentPath, String path, int mask) {
        if (this.subObservers != null) {
            String currentPath = path;
            Stack stack = new Stack();
            stack.push(currentPath);
            Stack parents = new Stack();
            parents.push(parentPath);
            // The child link goes onto the parent first, so a later removeWatchRecursive on the
            // parent also reaches this new subtree.
            SubDirectoryObserver parentObserver = (SubDirectoryObserver) subObservers.get(parentPath);
            if (parentObserver != null) {
                parentObserver.children.put(currentPath, currentPath);
            }

            while (!stack.isEmpty()) {
                currentPath = String.valueOf(stack.pop());
                parentPath = String.valueOf(parents.pop());
                SubDirectoryObserver subDirectoryObserver = (SubDirectoryObserver) subObservers.get(currentPath);
                // Existing observers are reused, so a directory reached twice doesn't get a second
                // observer; each one is started either way.
                if (subDirectoryObserver == null) {
                    subDirectoryObserver = new SubDirectoryObserver(this, currentPath, mask);
                    subObservers.put(currentPath, subDirectoryObserver);
                }

                subDirectoryObserver.parentPath = parentPath;
                subDirectoryObserver.startWatching();

                File file = new File(currentPath);
                File[] curFiles = file.listFiles();
                if (curFiles != null) {
                    for (File subFile : curFiles) {
                        if (subFile.isDirectory()
                                && !subFile.getName().equals(".")
                                && !subFile.getName().equals("..")) {
                            stack.push(subFile.getPath());
                            parents.push(currentPath);
                            subDirectoryObserver.children.put(subFile.getPath(), subFile.getPath());
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes a directory and all that is recorded under it by following children links instead of
     * the disk, which still works once the directory is gone. Example: for /c/a with child /c/a/b,
     * /c/a is stopped, removed and unlinked from /c, then /c/a/b is popped; its parent is no
     * longer in the map, so only /c/a/b itself is removed.
     */
    public void removeWatchRecursive(String path) {
        if (this.subObservers != null) {
            Stack stack = new Stack();
            stack.push(path);

            while (!stack.isEmpty()) {
                String currentPath = String.valueOf(stack.pop());
                SubDirectoryObserver subDirectoryObserver = (SubDirectoryObserver) subObservers.get(currentPath);
                if (subDirectoryObserver != null) {
                    subDirectoryObserver.stopWatching();
                    subObservers.remove(currentPath);
                    SubDirectoryObserver parentSub = (SubDirectoryObserver) subObservers.get(subDirectoryObserver.parentPath);
                    if (parentSub != null) {
                        parentSub.children.remove(currentPath);
                    }

                    if (subDirectoryObserver.children != null) {
                        Iterator iterator = subDirectoryObserver.children.values().iterator();
                        while (iterator.hasNext()) {
                            String dir = (String)iterator.next();
                            stack.push(dir);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops and forgets only this one directory and unlinks it from its parent; observers of its
     * subdirectories stay registered.
     */
    public void removeWatch(String path) {
        if (subObservers == null) {
            return;
        }
        SubDirectoryObserver subDirectoryObserver = (SubDirectoryObserver)subObservers.get(path);
        if (subDirectoryObserver != null) {
            subDirectoryObserver.stopWatching();
            subObservers.remove(path);
            SubDirectoryObserver parentSub = (SubDirectoryObserver)subObservers.get(subDirectoryObserver.parentPath);
            if (parentSub != null) {
                parentSub.children.remove(path);
            }
        }
    }

    @Override
    public void onEvent(int event, String path) {

    }

    // Called by the per-directory observers; path is the watched directory, wholePath the affected entry.
    public void handleEvent(int event, String path, String wholePath) {
        File file = new File(wholePath);
        // The branches are tested in order and only the first matching bit is acted on, so an
        // event carrying several bits takes the earliest branch.
        if ((event & FileObserver.CREATE) == FileObserver.CREATE) {
            // A newly created plain file is ignored here; only a later MODIFY or MOVED_TO event
            // for it reaches onFileChanged.
            if (file.isDirectory()) {
                addWatch(path, wholePath, mask);
            }
        } else if ((event & FileObserver.DELETE_SELF) == FileObserver.DELETE_SELF) {
            removeWatch(wholePath);
        } else if ((event & FileObserver.MODIFY) == FileObserver.MODIFY || (event & FileObserver.MOVED_TO) == FileObserver.MOVED_TO) {
            if (file.isFile()) {
                service.onFileChanged(wholePath);
            } else if (file.isDirectory()) {
                addWatch(path, wholePath, mask);
            }
        } else if ((event & FileObserver.MOVE_SELF) == FileObserver.MOVE_SELF) {
            // The watch is dropped only when nothing is left at the old path.
            if (!file.exists()) {
                removeWatchRecursive(wholePath);
            }
        } else if ((event & FileObserver.MOVED_FROM) == FileObserver.MOVED_FROM) {
            // wholePath is the old location of the moved-out entry, so a directory and its
            // recorded subtree are unwatched, while a plain file matches no entry and nothing
            // changes.
            removeWatchRecursive(wholePath);
        } else
        {
            Log.d("RecursiveFileObserver", "DEFAULT("+event+";) : " + wholePath + "\n" + path);
        }
    }
}
