/*
 * Stores the builder's settings until the dialog exists; apply copies into the AlertController
 * only those that were set, so null text and icon 0 leave the controller's defaults. With items,
 * createListView builds the list itself and hands it and checkedItem straight to the controller's
 * fields.
 */
package cn.norvavio.qing.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * What CustomAlertDialogBuilder collects; apply() hands it to the dialog's AlertController.
 */
class AlertParams {
    
    final Context context;
    final int theme;
    int icon;
    boolean cancelable = true;
    CharSequence title;
    CharSequence message;
    CharSequence positiveButtonText;
    DialogInterface.OnClickListener positiveButtonListener;
    CharSequence negativeButtonText;
    DialogInterface.OnClickListener negativeButtonListener;
    CharSequence[] items;
    DialogInterface.OnClickListener itemsClickListener;
    /**
     * -1 means no row is preselected in a single-choice list.
     */
    int checkedItem = -1;
    boolean isSingleChoice;
    boolean isMultiChoice;
    boolean[] checkedItems;
    DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
    View view;
    boolean viewSpacingSpecified;
    DialogInterface.OnCancelListener onCancelListener;
    DialogInterface.OnKeyListener onKeyListener;
    DialogInterface.OnDismissListener onDismissListener;
    
    AlertParams(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }
    
    void apply(AlertController dialog) {
        if (title != null) {
            dialog.setTitle(title);
        }
        // 0 means no icon; a value of 1 also keeps the dialog open after a click of the negative
        // button, as AlertController.setupButton shows.
        if (icon != 0) {
            dialog.setIcon(icon);
        }
        if (message != null) {
            dialog.setMessage(message);
        }
        if (positiveButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                    positiveButtonListener);
        }
        if (negativeButtonText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                    negativeButtonListener);
        }
        if (items != null) {
            createListView(dialog);
        }
        if (view != null) {
            dialog.setView(view);
        }
    }
    
    private void createListView(AlertController dialog) {
        ListView listView = new ListView(context);
        // Multi-choice wins if both flags are set; plain items use the simple row layout.
        int layout = isMultiChoice ? android.R.layout.select_dialog_multichoice
                : isSingleChoice ? android.R.layout.select_dialog_singlechoice
                : android.R.layout.select_dialog_item;
        listView.setAdapter(new ArrayAdapter<CharSequence>(context, layout,
                android.R.id.text1, items));
        // itemsClickListener takes precedence; the multi-choice listener is attached only when no
        // item listener is set.
        if (itemsClickListener != null) {
            listView.setOnItemClickListener(new AlertItemClickListener(this, dialog));
        } else if (multiChoiceListener != null) {
            listView.setOnItemClickListener(new CheckedItemClickListener(this, listView, dialog));
        }
        if (isSingleChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else if (isMultiChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // checkedItems[i] sets row i; for example {false, true} checks only the second row.
            if (checkedItems != null) {
                for (int i = 0; i < checkedItems.length; i++) {
                    listView.setItemChecked(i, checkedItems[i]);
                }
            }
        }
        // Written to the controller's fields directly, since it has no setters for them; setupView
        // later adds the list and applies checkedItem.
        dialog.checkedItem = checkedItem;
        dialog.listView = listView;
    }

}
