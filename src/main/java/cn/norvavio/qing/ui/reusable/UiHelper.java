/*
 * Static UI helpers for toasts, soft keyboard, clipboard, dp conversion, bitmaps, launcher starts
 * and version strings, mostly using the QingApp context. showToast maps any duration onto the two
 * system toast lengths. It trims shorter durations with a delayed ToastCanceler and extends longer
 * ones with a chain of ToastRepeater steps, all posted to MainHandler.
 */
package cn.norvavio.qing.ui.reusable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.journal.DeviceCompat;

import java.io.ByteArrayOutputStream;

public class UiHelper {

    public static void showToast(int stringId) {
        String string = QingApp.getInstance().getString(stringId);
        showToast(string);
    }

    public static void showToast(String string) {
        showToast(string, 2000);
    }

    public static void showToast(String string, int milliseconds) {
        // Zero or negative durations show nothing. Exactly 2000 or 3500 ms use the plain short or
        // long length with no timer, and values in between are cut by a canceler.
        if (milliseconds > 0) {
            final Toast toast = 
                    Toast.makeText(QingApp.getInstance(), string, Toast.LENGTH_SHORT);
            if (milliseconds < 2000) {
                toast.setDuration(Toast.LENGTH_SHORT);
                scheduleCancel(toast, milliseconds);
            } else if (milliseconds == 2000) {
                toast.setDuration(Toast.LENGTH_SHORT);
            } else if (milliseconds < 3500) {
                toast.setDuration(Toast.LENGTH_LONG);
                scheduleCancel(toast, milliseconds);
            } else if (milliseconds == 3500) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_LONG);
                scheduleRepeatCancel(toast, milliseconds);
            }
            toast.show();
        }
    }

    private static void scheduleCancel(Toast toast, int milliseconds) {
        MainHandler.handler.postDelayed(new ToastCanceler(toast),
                milliseconds);
    }

    /**
     * Waits at most 3000 ms per step and passes the rest on. For 8000 the steps are 3000, 3000 and
     * 2000 ms: repeaters holding 5000 and 2000 re-show the toast, and the one holding 0 cancels it
     * 8000 ms after the first show.
     */
    static void scheduleRepeatCancel(Toast toast, int milliseconds) {
        int delay = milliseconds > 3000 ? 3000 : milliseconds;
        milliseconds -= delay;
        MainHandler.handler.postDelayed(new ToastRepeater(milliseconds, toast),
                delay);
    }

    /**
     * Does nothing when context is null; the field is focused and made focusable before the input
     * method is asked to show.
     */
    public static void showKeyboard(Context context, EditText editText) {
        if (context != null) {
            InputMethodManager inputMgr =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            inputMgr.showSoftInput(editText, 0);
        }
    }

    public static void hideKeyboard(Context context, EditText editText) {
        if (context != null) {
            InputMethodManager inputMgr =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the field's window token, so the field must be attached to a window for the
            // hide request to apply.
            inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint({"NewApi", "ServiceCast"})
    public static void copyToClipboard(String string) {
        // Honeycomb and later use ClipData with a fixed label; older versions fall back to the
        // text-only ClipboardManager.
        if (DeviceCompat.isHoneycombOrLater()) {
            ClipboardManager ccm =
                    (ClipboardManager) QingApp.getInstance().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", string);
            ccm.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager ccm =
                    (android.text.ClipboardManager) QingApp.getInstance().getSystemService(
                            Context.CLIPBOARD_SERVICE);
            ccm.setText(string);
        }
    }
    
    public static int dpToPx(int dp) {
        float density = QingApp.getInstance().getResources()
                .getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }
    
    public static byte[] bitmapToPngBytes(Bitmap bm, boolean recycle) {
        byte[] bytes = null;
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; recycling after compress is fine
        // because the bytes are already in the stream.
        bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        if (recycle) {
            bm.recycle();
        }
        bytes = os.toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }
    
    /**
     * Finishes only when the activity is not the task root and was started with ACTION_MAIN plus
     * CATEGORY_LAUNCHER.
     */
    public static void finishIfLauncher(Activity activity) {
        boolean finish = false;
        
        if (!activity.isTaskRoot()) {
            Intent intent = activity.getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    Intent.ACTION_MAIN.equals(action)) {
                finish = true;
            }
        }
        
        if (finish) {
            activity.finish();
        }
    }
    
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
    
    /**
     * Only BitmapDrawable bitmaps are recycled; other drawables and null are ignored.
     */
    public static void recycleDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            recycleBitmap(((BitmapDrawable) drawable).getBitmap());
        }
    }
    
    /**
     * Compares dot-separated numeric parts, treating missing parts as 0: 1.2 vs 1.2.0 gives 0, and
     * 1.10 vs 1.9 gives 1. A non-numeric part reached before the first difference makes the result
     * -1, whichever side it is on.
     */
    public static int compareVersion(String v1, String v2) {
        int result = 0;
        try {
            String[] parts1 = v1.split("\\.");
            String[] parts2 = v2.split("\\.");
            int length = Math.max(parts1.length, parts2.length);
            int num1 = 0;
            int num2 = 0;
            for (int i = 0; i < length; ++i) {
                if ((parts1.length - 1) < i) {
                    num1 = 0;
                } else {
                    num1 = Integer.parseInt(parts1[i]);
                }
                if ((parts2.length - 1) < i) {
                    num2 = 0;
                } else {
                    num2 = Integer.parseInt(parts2[i]);
                }
                if (num1 > num2) {
                    result = 1;
                    break;
                } else if (num1 < num2) {
                    result = -1;
                    break;
                } else {
                    result = 0;
                }
            }
        } catch (NumberFormatException e) {
            result = -1;
        }
        return result;
    }
}
