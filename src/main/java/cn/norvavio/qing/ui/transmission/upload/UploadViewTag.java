/*
 * Records which row and which action a pause or delete view stands for, so a click listener can
 * tell them apart.
 */
package cn.norvavio.qing.ui.transmission.upload;

//View绑定操作Tag
class UploadViewTag{
		
	public UploadViewTag(UploadAdapter adapter, int groupPosition, int childPosition,int action){
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childPosition = childPosition;
		this.action = action;
	}
	
	final UploadAdapter adapter;
	public int groupPosition, childPosition;
	public int action;
}
