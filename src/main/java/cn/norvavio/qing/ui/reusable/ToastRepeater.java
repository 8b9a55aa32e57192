/*
 * One step of a long toast: while time remains, it re-shows the toast and schedules the next step
 * with the remainder; otherwise it cancels it.
 */
package cn.norvavio.qing.ui.reusable;

import android.widget.Toast;

final class ToastRepeater implements Runnable {

    final int  remainingMs;
    final Toast toast;

    ToastRepeater(int remainingMs, Toast toast) {
        this.remainingMs = remainingMs;
        this.toast = toast;
    }

    @Override
    public void run() {
        if (remainingMs > 0) {
            toast.show();
            UiHelper.scheduleRepeatCancel(toast, remainingMs);
        } else {
            toast.cancel();
        }
    }
}
