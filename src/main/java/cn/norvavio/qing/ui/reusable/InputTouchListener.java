/*
 * Clears InputDialogFragment's preselection on the first touch of its text field, then unregisters
 * itself and records that in the dialog's flag.
 */
package cn.norvavio.qing.ui.reusable;

import android.view.MotionEvent;
import android.view.View;

class InputTouchListener implements View.OnTouchListener {
    final InputDialogFragment dialog;

    InputTouchListener(InputDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 第一次获取焦点进行全选，这之后执行取消全选
                dialog.inputEditText.setSelected(false);
                dialog.inputEditText.setSelection(0);
                dialog.inputEditText.clearFocus();
                dialog.inputEditText.setOnTouchListener(null);
                dialog.touchListenerRemoved = true;
                break;
        }

        // Returning false leaves the touch unconsumed, so the field still handles it normally.
        return false;
    }
}
