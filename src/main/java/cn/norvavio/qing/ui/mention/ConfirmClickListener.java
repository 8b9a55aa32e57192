/*
 * Confirms the choice by returning the editor's current text, spans included, to the caller under
 * "key_for_member_text" with result code 18, then closes the activity.
 */
package cn.norvavio.qing.ui.mention;

import android.content.Intent;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final MentionActivity activity;
	
	ConfirmClickListener(MentionActivity pActivity) {
		activity = pActivity;
	}
	
	@Override
	public void onClick(View view) {
		Intent intent = new Intent();  
		intent.putExtra("key_for_member_text", activity.inputEditText.getEditableText());  
		activity.setResult(18,intent);  
		activity.finish(); 
	}

}
