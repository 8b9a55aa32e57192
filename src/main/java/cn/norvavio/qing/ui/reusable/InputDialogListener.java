/*
 * Host callback given the dialog's tag and text; true lets it close.
 */
package cn.norvavio.qing.ui.reusable;

public interface InputDialogListener {
    public boolean onInputConfirmed(String requestId, String inputText);
}
