/*
 * Action-bar callback for the sixth share item. It disables that item's view for one second, then
 * passes the fragment's file name, link URL and check code to ShareMessages.notifyResult.
 */
package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.ui.reusable.ShareMessages;
import cn.norvavio.qing.widget.ActionCallback;

class SixthActionListener implements ActionCallback {
    
    final LightlinkShareFragment2 fragment;

    SixthActionListener(LightlinkShareFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAction() {
        fragment.disableTemporarily(fragment.sixthActionView);

        ShareMessages.notifyResult(fragment.getActivity(),
                fragment.lightlinkInfo.fileName, fragment.lightlinkInfo.url,
                fragment.lightlinkInfo.chkcode);
    }

}
