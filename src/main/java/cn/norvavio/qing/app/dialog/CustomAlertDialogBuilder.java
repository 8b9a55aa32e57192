/*
 * Collects alert settings into an AlertParams and turns them into a dialog when create() is
 * called. Each setter only writes to the params and returns the builder for chaining, so nothing
 * reaches a dialog until create(). A later setter call overwrites an earlier one. For example,
 * setItems after setSingleChoiceItems replaces the items and listener but leaves isSingleChoice
 * true.
 */
package cn.norvavio.qing.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.lang.reflect.Constructor;

public class CustomAlertDialogBuilder {
    
    /**
     * Parameter types of the public constructor that create() looks up by reflection.
     */
    private static final Class[] CONSTRUCTOR_SIGNATURE = new Class[] {
        Context.class, int.class };
    private Class dialogClass;
    private final AlertParams params;

    public CustomAlertDialogBuilder(Context context) {
        // Passes theme 0, which CustomAlertDialog.resolveDialogTheme resolves through the
        // context's alertDialogTheme attribute.
        this(context, 0);
    }
    
    public CustomAlertDialogBuilder(Context context, int theme) {
        params = new AlertParams(context, theme);
    }
    
    public CustomAlertDialog create() {
        CustomAlertDialog dialog = null;
        if (dialogClass != null) {
            try {
                Constructor constructor = dialogClass.getConstructor(CONSTRUCTOR_SIGNATURE);
                dialog = (CustomAlertDialog)constructor.newInstance(params.context, params.theme);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no subclass was built, including when reflective construction threw and its
        // trace was printed.
        if (null == dialog) {
            dialog = new CustomAlertDialog(params.context, params.theme);
        }
        // The params are applied to the controller here, before the dialog is shown and before its
        // onCreate calls installContent.
        params.apply(dialog.controller);
        // Reapplies the cancelable flag from the params, replacing the constructor's default of
        // true. A cancelable dialog also cancels on touches outside it, while a non-cancelable one
        // leaves the outside-touch setting as it was.
        dialog.setCancelable(params.cancelable);
        if (params.cancelable) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // Null listeners are skipped rather than set.
        if (params.onCancelListener != null) {
            dialog.setOnCancelListener(params.onCancelListener);
        }
        if (params.onKeyListener != null) {
            dialog.setOnKeyListener(params.onKeyListener);
        }
        if (params.onDismissListener != null) {
            dialog.setOnDismissListener(params.onDismissListener);
        }
        return dialog;
    }
    
    public CustomAlertDialogBuilder setIcon(int iconId) {
        params.icon = iconId;
        return this;
    }
    
    public CustomAlertDialogBuilder setCancelable(boolean cancelable) {
        params.cancelable = cancelable;
        return this;
    }
    
    public CustomAlertDialogBuilder setItems(CharSequence[] items,
            DialogInterface.OnClickListener listener) {
        params.items = items;
        params.itemsClickListener = listener;
        return this;
    }
    
    public CustomAlertDialogBuilder setTitle(CharSequence title) {
        params.title = title;
        return this;
    }
    
    public CustomAlertDialogBuilder setTitleResource(int titleId) {
        // The text is resolved immediately from the builder's context, so an unknown ID throws at
        // this call rather than in create().
        params.title = params.context.getText(titleId);
        return this;
    }
    
    public CustomAlertDialogBuilder setPositiveButton(int textId,
            DialogInterface.OnClickListener listener) {
        params.positiveButtonText = params.context.getText(textId);
        params.positiveButtonListener = listener;
        return this;
    }
    
    public CustomAlertDialogBuilder setNegativeButton(int textId,
            DialogInterface.OnClickListener listener) {
        params.negativeButtonText = params.context.getText(textId);
        params.negativeButtonListener = listener;
        return this;
    }
    
    /**
     * checkedItem is stored as given. isSingleChoice keeps the dialog open after a row tap, as
     * AlertItemClickListener shows.
     */
    public CustomAlertDialogBuilder setSingleChoiceItems(CharSequence[] items,
            int checkedItem, DialogInterface.OnClickListener listener) {
        params.items = items;
        params.itemsClickListener = listener;
        params.checkedItem = checkedItem;
        params.isSingleChoice = true;
        return this;
    }
    
    public CustomAlertDialogBuilder setMessage(CharSequence message) {
        params.message = message;
        return this;
    }
    
    public CustomAlertDialogBuilder setMessageResource(int messageId) {
        params.message = params.context.getText(messageId);
        return this;
    }
    
    public CustomAlertDialogBuilder setView(View view) {
        params.view = view;
        // Clears viewSpacingSpecified, so the view is treated as having no custom spacing.
        params.viewSpacingSpecified = false;
        return this;
    }

}
