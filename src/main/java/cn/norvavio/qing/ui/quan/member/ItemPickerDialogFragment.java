/*
 * Shows a titled list of strings as a dialog and reports the picked string to a
 * MemberManagerListener. newInstance puts the title and list in the arguments. onCreateDialog
 * reads them back, or reads them from saved state after recreation, and builds the dialog with a
 * DialogItemClickListener that reads items and callback from here. onAttach resolves the callback
 * and onDetach clears it, so a tap after detaching only dismisses.
 */
package cn.norvavio.qing.ui.quan.member;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.norvavio.qing.app.BaseFragmentActivity;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class ItemPickerDialogFragment extends BaseFragmentActivity {
	
	private String title = null;
	String[] items = null;
	MemberManagerListener callback;
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A parent fragment, when present, takes precedence over the activity as the callback
        // target.
        Fragment parentFragment = getParentFragment();
        Object callbackObjInterface = null;
        if(parentFragment != null)
        	callbackObjInterface = parentFragment;
        else
        	callbackObjInterface = activity;
        
        try {
            callback = (MemberManagerListener)callbackObjInterface;        	
            } 
            catch (ClassCastException e) {
            //not implemented the callback interface.            
        	String errorStr = activity.toString();
        	if(parentFragment != null)
        		errorStr += " or " + parentFragment.toString();
            
            // Fails at attach time rather than on the first pick. The message names the activity,
            // plus the parent fragment when there is one.
            throw new ClassCastException(errorStr + " must implement MemberManagerListener.memberManagerItemClickCallBack");
       }
    }
    
    @Override
    public void onDetach() {
    	callback = null;
    	super.onDetach();
    }
    
    public static ItemPickerDialogFragment newInstance(String title, String[] list) {
    	ItemPickerDialogFragment df = new ItemPickerDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("list", list);
        df.setArguments(args);

        return df;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	CustomAlertDialogBuilder builder = new CustomAlertDialogBuilder(getActivity());
     
        // Saved state wins over the arguments. Both use the keys title and list, written by
        // onSaveInstanceState and newInstance.
        if(savedInstanceState != null){
            title = savedInstanceState.getString("title");
            items = savedInstanceState.getStringArray("list");
        } else{
            Bundle args = getArguments();
            title = args.getString("title");
            items = args.getStringArray("list");
        }

        builder.setTitle(title);
        builder.setItems(items, new DialogItemClickListener(this));
        
     return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Saving both values lets onCreateDialog rebuild the same dialog after recreation.
        outState.putStringArray("list", items);
    }
    
    
}
