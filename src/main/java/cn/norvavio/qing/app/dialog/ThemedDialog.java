/*
 * A Dialog that, when given theme 0, replaces it with the theme the context supplies for the
 * dialogTheme attribute. Any nonzero theme passes through unchanged.
 */
package cn.norvavio.qing.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import cn.norvavio.qing.R;

public class ThemedDialog extends Dialog {
    
    public ThemedDialog(Context context) {
        this(context, 0);
    }
    
    public ThemedDialog(Context context, int theme) {
        super(context, resolveDialogTheme(context, theme));
    }
    
    private static final int resolveDialogTheme(Context context, int resid) {
        if (resid == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme,
                outValue, true);
            // If the attribute is missing or points to no resource, resid stays 0 and 0 is handed
            // to Dialog, which then applies its own default.
            if (outValue.resourceId > 0) {
                resid = outValue.resourceId;
            } else {
                resid = 0;
            }
        }
        return resid;
    }

}
