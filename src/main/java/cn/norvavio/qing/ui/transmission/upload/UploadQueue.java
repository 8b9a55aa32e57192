/*
 * Holds the list of upload tasks and answers questions about their state. A task counts as
 * unfinished whenever its state isn't RequestState_finish, and finished tasks are split further by
 * their checked flag. All methods except getItems and setItems lock on the queue. getItems returns
 * the live list itself rather than a copy.
 */
package cn.norvavio.qing.ui.transmission.upload;

import cn.norvavio.qing.task.RequestState;

import java.util.ArrayList;

public class UploadQueue
{

    private ArrayList items = new ArrayList();

    public ArrayList getItems()
    {
        return items;
    }

    /**
     * A null argument is ignored and the current list is kept; otherwise the given list is adopted
     * as is.
     */
    public void setItems(ArrayList items)
    {
        if (null != items)
            this.items = items;
    }

    public synchronized void addItem(UploadTask item)
    {
        // Adds only when no unfinished task with the same taskKey is queued, and removes older
        // entries with that key first so the key appears once. Example: if the queue holds key A
        // finished, adding A drops the old entry and appends the new one; if A were still running,
        // the new item is ignored.
        if (!hasActiveItem(item.taskKey))
        {
            removeDuplicates(item);
            items.add(item);
        }
    }

    /**
     * Removes every entry whose taskKey equals the new item's, whatever its state.
     */
    public synchronized void removeDuplicates(UploadTask newItem)
    {
        int index = items.size()-1;
        for (; index >= 0; index--)
        {
            UploadTask item = (UploadTask)items.get(index);
            if (newItem.taskKey.equals(item.taskKey))
            {
                items.remove(item);
            }
        }
    }

    public synchronized boolean hasActiveItem(String taskKey)
    {
        for (Object obj : items)
        {
            UploadTask item = (UploadTask)obj;
            // Active means the same key and any state other than RequestState_finish.
            if (taskKey.equals(item.taskKey) && item.state != RequestState.RequestState_finish)
            {
                return true;
            }
        }

        return false;
    }

    public synchronized boolean hasUnfinished()
    {
        for (Object obj : items)
        {
            UploadTask item = (UploadTask)obj;
            if (item.state != RequestState.RequestState_finish)
            {
                return true;
            }
        }

        return false;
    }

    public synchronized ArrayList getUnfinishedItems()
    {
        // Returns a new list, so callers can change it without touching the queue.
        ArrayList unfinished = new ArrayList();
        for (Object obj : items)
        {
            UploadTask item = (UploadTask)obj;
            if (item.state != RequestState.RequestState_finish)
            {
                unfinished.add(item);
            }
        }

        return unfinished;
    }

    public synchronized void removeItem(UploadTask item)
    {
        items.remove(item);
    }

    public synchronized void clear()
    {
        items.clear();
    }

    public synchronized int countUnfinished()
    {
        int count = 0;
        for (Object obj : items)
        {
            UploadTask item = (UploadTask)obj;
            if (item.state != RequestState.RequestState_finish)
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts finished tasks with checked set, the same ones UploadFragment shows in its finished
     * group.
     */
    public synchronized int countFinishedFlagged()
    {
        int count = 0;
        for (Object obj : items)
        {
            UploadTask item = (UploadTask)obj;
            if (item.state == RequestState.RequestState_finish && item.checked)
            {
                ++count;
            }
        }

        return count;
    }

    /**
     * Counts finished tasks with checked cleared. Together with countFinishedFlagged, this covers
     * every finished task.
     */
    public synchronized int countFinished()
    {
        int count = 0;
       for (Object obj : items)
       {
           UploadTask item = (UploadTask)obj;
           if (item.state == RequestState.RequestState_finish && !item.checked)
           {
               ++ count;
           }
       }

        return count;
    }
}
