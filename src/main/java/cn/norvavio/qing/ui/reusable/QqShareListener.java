/*
 * QQ share callback that ignores completion and cancellation and shows a toast with the error
 * message on failure.
 */
package cn.norvavio.qing.ui.reusable;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

final class QqShareListener implements IUiListener {
    public void onComplete(Object response) {
    }
    public void onCancel() {
    }
    public void onError(UiError e) {
        UiHelper.showToast(e.errorMessage);
    }
}
