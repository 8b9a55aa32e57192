/*
 * Handles taps on rows of the upload list. It looks up the tapped task in the owner's uploadGroups
 * by group and child index. A tap in the in-progress group is consumed and does nothing. A tap on
 * a finished task opens its local file, or restarts the upload when that file is gone. Taps in any
 * other group return false, so the list view applies its default handling.
 */
package cn.norvavio.qing.ui.transmission.upload;

import android.view.View;
import android.widget.ExpandableListView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.cache2.CacheManager;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.ui.reusable.UiUtils;

import java.io.File;
import java.util.ArrayList;

class ChildClickListener implements ExpandableListView.OnChildClickListener {
    /**
     * Fragment that every click is resolved against: its uploadGroups lists and its crouton,
     * string and startItem helpers.
     */
    final UploadFragment owner;

    ChildClickListener(UploadFragment host)
    {
        owner = host;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        boolean result = false;

        // Assumes showItems has already filled uploadGroups. groupPosition indexes the outer list
        // and childPosition the inner one.
        ArrayList items = (ArrayList)owner.uploadGroups.get(groupPosition);
        UploadTask selectedTask = (UploadTask)items.get(childPosition);

        if (groupPosition == UploadAdapter.GROUP_UPLOADING)
        {
            result = true;
        }
        else if (groupPosition == UploadAdapter.GROUP_FINISHED)
        {
            // Only finished, checked tasks act. This is the same test splitItems uses to put a
            // task in the finished group.
            if (selectedTask.state == RequestState.RequestState_finish && selectedTask.checked)
            {
                boolean notExist = !CacheManager.fileExists(selectedTask.localPath);
                if (notExist)
                {
                    owner.showCrouton(owner.getString(R.string.download_failure_retry), 2);
                    // The local copy is missing, so the upload is started again through the
                    // fragment, which also marks it busy.
                    owner.startItem(selectedTask);
                }
                else
                {
                    boolean viewable = UiUtils.openFile(owner.getActivity(), new File(selectedTask.localPath), false, false);
                    if (!viewable)
                    {
                        owner.showCrouton(R.string.action_file_detail_cannot_view, 2);
                    }
                }
            }
            // Finished-group taps are consumed even when the task doesn't qualify, so the list
            // view does nothing more with them.
            result = true;
        }

        return result;
    }


}
