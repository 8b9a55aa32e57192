/*
 * Routes a tap on an upload action row to the matching callback on the adapter's listener. The
 * callback is chosen by the icon resource id stored as the tapped view's tag, and the tap is
 * dropped when no listener is set.
 */
package cn.norvavio.qing.ui.upload;

import android.view.View;

import cn.norvavio.qing.R;

class ActionClickListener implements View.OnClickListener {

    final ActionListAdapter adapter;

    ActionClickListener(ActionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer icon id that ActionListAdapter.getView puts on the row container,
        // so a view without that tag fails when it is unboxed here.
        int iconRes = (Integer) v.getTag();
        switch (iconRes) {
            //所有任务
            case R.drawable.common_upload_all_task:
                if(adapter.listener != null){
                    adapter.listener.onAllTaskUploadClick();
                }
                break;
            //照片
            case R.drawable.common_upload_photos:
                if(adapter.listener != null){
                    adapter.listener.onPicUploadClick();
                }
                break;
            //文档
            case R.drawable.common_upload_docs:
                if(adapter.listener != null){
                    adapter.listener.onDocUploadClick();
                }
                break;
        }
    }
}
