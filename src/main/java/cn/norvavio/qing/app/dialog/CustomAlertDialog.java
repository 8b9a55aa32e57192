/*
 * A Dialog that hands its content, its title and its key handling to an AlertController built on
 * the dialog's own window. The theme argument is mapped by resolveDialogTheme here, and
 * ThemedDialog then maps it a second time. onCreate asks the controller to install its content.
 * Key events go to the controller first and reach the Dialog default only when the controller does
 * not consume them.
 */
package cn.norvavio.qing.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import cn.norvavio.qing.R;

public class CustomAlertDialog extends ThemedDialog implements
        DialogInterface {
    
    final AlertController controller;
    
    protected CustomAlertDialog(Context context, int theme) {
        this(context, true, null, theme);
    }
    
    protected CustomAlertDialog(Context context, boolean cancelable,
            OnCancelListener cancelListener, int theme) {
        super(context, resolveDialogTheme(context, theme));
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        // The controller is built after super so that getWindow() returns the window the Dialog
        // constructor created.
        controller = new AlertController(context, this, getWindow());
    }
    
    /**
     * Maps the theme argument. The value 2 selects the dark alert style, and any value at or above
     * 0x01000000 is returned unchanged as a resource ID. Anything else, 0 included, uses whatever
     * the context theme gives for alertDialogTheme. If that attribute does not resolve, the result
     * is 0, and ThemedDialog then treats it as its own default case.
     */
    static int resolveDialogTheme(Context context, int resid) {
        if (resid == 2) {
            return R.style.AlertDialogThemeDark;
        } else if (resid >= 0x01000000) { // start of real resource IDs.
            return resid;
        } else {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(
                R.attr.alertDialogTheme, outValue, true);
            return outValue.resourceId;
        }
    }
    
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the controller's title in step with the window title.
        controller.setTitle(title);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller content is set up here, after the base onCreate, rather than in the
        // constructor.
        controller.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first, and only keys it does not consume reach the Dialog
        // default handling.
        if (controller.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
