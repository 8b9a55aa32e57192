/*
 * Job that ignores its string arguments and returns the two-list grouping from
 * UploadFragment.buildItemGroups; the fragment submits it under the name name_getuploaditems.
 */
package cn.norvavio.qing.ui.transmission.upload;

import cn.norvavio.qing.task.BackgroundTask;

import java.util.ArrayList;

class LoadUploadItemsTask extends BackgroundTask {
    @Override
    protected Object doInBackground(Object[] args)
    {
        return queryUploadItems((String[])args);
    }

    protected ArrayList queryUploadItems(String... params)
    {
        return UploadFragment.buildItemGroups();
    }


}
