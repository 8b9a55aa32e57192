/*
 * In-memory list of FileTransmissionTask entries matched by taskKey, with add, remove, lookup and
 * clear synchronized on the store. add keeps at most one entry per key: a key whose entry is still
 * unfinished is left alone, and otherwise older entries with that key are dropped before the new
 * one is appended.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import cn.norvavio.qing.task.RequestState;

import java.util.ArrayList;
import java.util.Iterator;

public class TransmissionRequestStore {
    private ArrayList items = new ArrayList();

    public void setItems(ArrayList items) {
        // A null list is ignored and the current one is kept; a non-null list becomes the backing
        // store as is.
        if (items != null) {
            this.items = items;
        }
    }

    public synchronized void add(FileTransmissionTask task) {
        // For example, a stored finished task for the same path is removed and replaced, while a
        // stored unfinished one causes the new task to be discarded.
        if (!containsActiveTask(task.taskKey)) {
            removeByKey(task);
            items.add(task);
        }
    }

    public synchronized void removeByKey(FileTransmissionTask task) {
        // Walking from the end means a removal never shifts an element the loop has yet to visit.
        for (int i = items.size() - 1; i >= 0; i--) {
            FileTransmissionTask t = (FileTransmissionTask) items.get(i);
            if (task.taskKey.equals(t.taskKey)) {
                items.remove(t);
            }
        }
    }

    public synchronized boolean containsActiveTask(String key) {
        boolean isActive = false;
        for (FileTransmissionTask task : (ArrayList<FileTransmissionTask>) items) {
            if (key.equals(task.taskKey) && task.state != RequestState.RequestState_finish) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

    public synchronized FileTransmissionTask findTask(String key) {
        assert key != null;
        // Returns the first entry with this key, whether finished or not, or null when none
        // matches.
        Iterator iterator = items.iterator();
        FileTransmissionTask task;
        while (iterator.hasNext()) {
            task = (FileTransmissionTask)iterator.next();
            if (task.taskKey.equals(key)) {
                return task;
            }
        }
        return null;
    }

    public synchronized  void clear() {
        items.clear();
    }
}
