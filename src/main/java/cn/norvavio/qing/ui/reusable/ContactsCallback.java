/*
 * Implemented by the activity given to ContactPicker.onActivityResult; the list may be null.
 */
package cn.norvavio.qing.ui.reusable;

import java.util.ArrayList;

public  interface ContactsCallback {	
	public void onContactsPicked(ArrayList arrayListNumber);
}
