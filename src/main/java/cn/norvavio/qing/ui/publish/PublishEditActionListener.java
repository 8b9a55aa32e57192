package cn.norvavio.qing.ui.publish;

/**
 * Implemented by the fragment's host. onContentChanged receives accepted edits, and getChildren
 * starts publishing.
 */
public interface PublishEditActionListener {

    public void onContentChanged(CharSequence inputText);

    public void getChildren();
}
