package cn.norvavio.qing.ui.quan.member;

/**
 * Implemented by the parent fragment or activity; ItemPickerDialogFragment checks this in
 * onAttach.
 */
public interface MemberManagerListener {
	// Called with the text of the picked item.
	public void onItemPicked(String item);
}
