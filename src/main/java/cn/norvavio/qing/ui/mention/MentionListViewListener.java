/*
 * Defines the callbacks from MentionListView to its host: toggle a name, and hide the keyboard.
 */
package cn.norvavio.qing.ui.mention;

public interface MentionListViewListener {
	public void toggleMember(String memberName);
	
	public void requestHideKeyboard();
}
