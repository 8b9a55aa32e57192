/*
 * Holds what AlertParams.apply sets and, once installContent runs, builds the dialog window from
 * it in order: the title panel, the message or list in the content panel, the two buttons, then
 * the custom view. Setters other than setTitle only store values, so they must be called before
 * installContent; setTitle also updates the title view afterwards. AlertParams sets listView and
 * checkedItem directly. Key events go to the message's scroll view so the keys can scroll long
 * text.
 */
package cn.norvavio.qing.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norvavio.qing.R;

/**
 * Fills the alert layout of a CustomAlertDialog: title, message or list, custom view and
 * buttons. Parts that were not set are hidden.
 */
class AlertController {
    
    final Context context;
    final DialogInterface dialog;
    private final Window window;
    
    private CharSequence title;
    private CharSequence message;
    private int iconId;
    private View view;
    ListView listView;
    /**
     * -1 means no row is checked; setupView only checks and scrolls to values above it.
     */
    int checkedItem = -1;
    
    private CharSequence positiveButtonText;
    private DialogInterface.OnClickListener positiveButtonListener;
    private CharSequence negativeButtonText;
    private DialogInterface.OnClickListener negativeButtonListener;
    
    /**
     * Found in setupView and null until then, which is why setTitle tests it before use.
     */
    private TextView titleView;
    /**
     * Null when there is no message, because the scroll view is then taken out of the layout; the
     * key handlers test for this.
     */
    private ScrollView scrollView;
    
    AlertController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
    }
    
    void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    void setMessage(CharSequence message) {
        this.message = message;
    }
    
    void setIcon(int iconId) {
        this.iconId = iconId;
    }
    
    void setView(View view) {
        this.view = view;
    }
    
    void setButton(int whichButton, CharSequence text,
            DialogInterface.OnClickListener listener) {
        // Any other button constant, such as BUTTON_NEUTRAL, is ignored.
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            positiveButtonText = text;
            positiveButtonListener = listener;
        } else if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
            negativeButtonText = text;
            negativeButtonListener = listener;
        }
    }
    
    void installContent() {
        // The layout carries its own title panel, so the window title bar is turned off;
        // requestFeature has to run before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setContentView(R.layout.alert_dialog_holo);
        setupView();
    }
    
    private void setupView() {
        View topPanel = window.findViewById(R.id.topPanel);
        titleView = (TextView) topPanel.findViewById(R.id.alertTitle);
        ImageView iconView = (ImageView) topPanel.findViewById(R.id.icon);
        // An empty or null title hides the whole top panel, icon included.
        if (TextUtils.isEmpty(title)) {
            topPanel.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            // With a title, an icon id other than 0 is set and shown beside it.
            if (iconId != 0) {
                iconView.setImageResource(iconId);
                iconView.setVisibility(View.VISIBLE);
            }
        }
        
        ViewGroup contentPanel = (ViewGroup) window.findViewById(R.id.contentPanel);
        scrollView = (ScrollView) contentPanel.findViewById(R.id.scrollView);
        TextView messageView = (TextView) scrollView.findViewById(R.id.message);
        // A message wins over a list: the list is added only when there is no message, and with
        // neither the content panel is hidden.
        if (message != null) {
            messageView.setText(message);
        } else {
            contentPanel.removeView(scrollView);
            scrollView = null;
            if (listView != null) {
                contentPanel.addView(listView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
        
        View buttonPanel = window.findViewById(R.id.buttonPanel);
        boolean hasPositive = setupButton((Button) buttonPanel.findViewById(R.id.button1),
                DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveButtonListener);
        boolean hasNegative = setupButton((Button) buttonPanel.findViewById(R.id.button2),
                DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeButtonListener);
        // With no label on either button, the panel is hidden so no empty bar remains.
        if (!hasPositive && !hasNegative) {
            buttonPanel.setVisibility(View.GONE);
        }
        
        FrameLayout custom = (FrameLayout) window.findViewById(R.id.custom);
        if (view != null) {
            custom.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            custom.setVisibility(View.GONE);
        }
        
        // For example, checkedItem 3 checks the fourth row and scrolls the list to it.
        if (listView != null && checkedItem > -1) {
            listView.setItemChecked(checkedItem, true);
            listView.setSelection(checkedItem);
        }
    }
    
    /**
     * A click calls the listener, if any, and then dismisses the dialog. The builder's setIcon(1)
     * keeps it open after a click of the negative button: the dialogs that call it carry their OK
     * there and dismiss themselves once their work is done (InputDialogFragment when its host
     * accepts the input, CreateFileFragment when the new file or folder is made).
     */
    private boolean setupButton(Button button, final int which, CharSequence text,
            final DialogInterface.OnClickListener listener) {
        // An empty or null label hides the button and returns false, which lets setupView hide the
        // whole panel.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                if (!(iconId == 1 && which == DialogInterface.BUTTON_NEGATIVE)) {
                    dialog.dismiss();
                }
            }
        });
        return true;
    }
    
    boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when a message view exists and scrolled for the key; false lets the
        // dialog handle the key itself.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }
    
    boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

}
