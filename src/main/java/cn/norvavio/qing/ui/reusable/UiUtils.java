package cn.norvavio.qing.ui.reusable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.dialog.CustomAlertDialogBuilder;

public class UiUtils {

    /**
     * Shows the title and message with an OK button that only closes.
     */
    public static void showDialog(Context context, String title, String message) {
        new CustomAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    /**
     * Views the file in another app, chosen by the MIME type of its extension. showChooser always
     * asks the user for the app; anyType offers every app when the extension has no known type.
     * Returns false when nothing could be started.
     */
    public static boolean openFile(Activity activity, File file, boolean showChooser, boolean anyType) {
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        if (type == null) {
            if (!anyType) {
                return false;
            }
            type = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        if (showChooser) {
            intent = Intent.createChooser(intent, null);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
