/*
 * Handles a pick in the path popup by making the chosen level the current directory, trimming the
 * directory stack down to it and refreshing the path display. It then either opens that directory
 * in the upload screen or notifies the hub.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class BreadcrumbItemClickListener
        implements AdapterView.OnItemClickListener {
    /**
     * 路径栏导航
     */
    final PathNavigator navigator;

    BreadcrumbItemClickListener(PathNavigator navigator) {
        this.navigator = navigator;
    }

    /*
    * 选中某级路径后，弹出比它更深的目录并刷新显示
    */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int size = this.navigator.dirStack.size();

        // Popup position 0 is the top of the stack, so position p maps to stack index size-1-p;
        // with 4 levels, position 2 picks index 1.
        this.navigator.setCurrentDir((File) this.navigator.dirStack.get(size - 1 - position));
        //所选的不是当前目录时，弹出栈中所有比所选目录更深的目录
        if (position != 0) {
            int i = size - 1 - position;
            // This pops position entries: with size 4 and position 2, j runs over 2 and 3, leaving
            // indices 0 and 1 with the picked directory on top.
            for (int j = i + 1; j < size; ++j)
                this.navigator.dirStack.pop();
        }
        this.navigator.rebuildPath();
        this.navigator.updateText();
        this.navigator.pathPopup.dismiss();
        //在上传页面中直接打开所选目录，否则更新Hub成员状态
        if ((this.navigator.context instanceof UploadActivity)) {
            UploadActivity activity = (UploadActivity) this.navigator.context;
            activity.navigateTo(this.navigator.getCurrentDir());
        } else {
            this.navigator.saveBrowseState();
        }
    }
}
