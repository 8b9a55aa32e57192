/*
 * A click listener that passes every click to its ActionCallback and ignores which view was
 * clicked; with a null callback, clicks do nothing.
 */
package cn.norvavio.qing.widget;

import android.view.View;

class ActionClickListener implements View.OnClickListener{

    final FileActionbarWidget widget;
    final ActionCallback callback;
    
    ActionClickListener(FileActionbarWidget widget, ActionCallback callback){
        this.widget = widget;
        this.callback = callback;
    }
    
    @Override
    public void onClick(View view) {
        if(callback != null){
            callback.onAction();
        }
    }

}
