/*
 * Runnable that cancels one toast; UiHelper posts it delayed to cut a toast short.
 */
package cn.norvavio.qing.ui.reusable;

import android.widget.Toast;

final class ToastCanceler implements Runnable {

    final Toast toast;

    ToastCanceler(Toast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        toast.cancel();
    }
}
