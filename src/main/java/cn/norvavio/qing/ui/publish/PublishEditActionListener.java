package cn.norvavio.qing.ui.publish;

/**
 * Implemented by the fragment's host. onContentChanged receives accepted edits, and onPublishRequested
 * starts publishing.
 */
public interface PublishEditActionListener {

    public void onContentChanged(CharSequence inputText);

    public void onPublishRequested();
}
