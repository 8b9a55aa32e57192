/*
 * Callback receiving the text submitted in the folder-name dialog.
 */
package cn.norvavio.qing.ui.upload;

public interface InputListener {
	void onInputSubmitted(String s);
}
