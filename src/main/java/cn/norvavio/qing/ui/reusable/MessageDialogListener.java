/*
 * Host callback run on OK, with the dialog and its tag.
 */
package cn.norvavio.qing.ui.reusable;

/**
 * 事件回调方法，监听对话框的确认，并作出相应的回调事件.尤其接受MessageDialogFragment返回的对话框的识别码
 */
public interface MessageDialogListener {
    public void onMessageConfirmed(MessageDialogFragment dialog, String messageDialogId);
}
