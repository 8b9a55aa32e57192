/*
 * Shows, updates and removes status-bar notifications through NotificationManager, choosing a code
 * path on each call from DeviceCompat checks: the NotificationCompat builder where it is
 * supported, otherwise a Notification filled in field by field. On the oldest path, progress
 * notifications use a custom layout whose title copies the platform's own title color and size.
 * prepareSampleStyle measures these once by inflating a sample notification and walking its views
 * with readSampleStyle, then stores them in static fields shared by every later call. A notifyId
 * identifies a notification, so posting again with the same id replaces it, and the cancel methods
 * remove it.
 */
package cn.norvavio.qing.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.journal.DeviceCompat;

public class NotificationHelper {
    /**
     * Null until prepareSampleStyle has read a sample or fallen back to black; once both colors
     * are non-null, prepareSampleStyle does not run again.
     */
    private static Integer titleColor;
    private static Integer contentColor;
    /**
     * Kept in scaled pixels (sp) because it is applied through TextView.setTextSize(float); the
     * value stays 11 if no sample title is found.
     */
    private static float titleTextSize = 11;

    /**
     * Marker texts placed in the sample notification so that readSampleStyle can tell which
     * TextView shows the title and which shows the content.
     */
    private static final String SAMPLE_TITLE_TEXT = "SAMPLE_TITLE_TEXT";
    private static final String SAMPLE_CONTENT_TEXT = "SAMPLE_CONTENT_TEXT";

    public static void showNotification(Context context, String ticker, String contentTitle,
            String contentText, PendingIntent pIntent, boolean autoCancel, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (DeviceCompat.supportsNotificationBuilder()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(ticker).setSmallIcon(R.drawable.gra_ic_stat_notify).setWhen(System.currentTimeMillis())
                    .setContentIntent(pIntent).setContentTitle(contentTitle).setContentText(contentText);
            builder.setAutoCancel(autoCancel);
            // A notification that does not cancel itself on tap is made ongoing, so the user
            // cannot swipe it away and it has to be removed with cancelNotification.
            if (!autoCancel) {
                builder.setOngoing(true);
            }
            notificationManager.notify(notifyId, builder.build());
        } else {
            Notification notification = new Notification();

            notification.icon = R.drawable.gra_ic_stat_notify;
            notification.when = System.currentTimeMillis();
            notification.tickerText = ticker;
            if (autoCancel) {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                // Together these flags give the legacy Notification the same ongoing,
                // non-clearable behavior as the builder path.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            }

            notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);
            notificationManager.notify(notifyId, notification);
        }
    }

    public static void showProgressNotification(Context context, String ticker,
            String contentTitle, float progress, PendingIntent pIntent, int notifyId) {
        final RemoteViews views;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (DeviceCompat.supportsProgressNotificationBuilder()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(ticker).setSmallIcon(R.drawable.gra_ic_stat_notify).setWhen(System.currentTimeMillis())
                    .setContentIntent(pIntent).setContentTitle(contentTitle);
            builder.setOngoing(true);
            builder.setAutoCancel(false);
            // progress is a fraction scaled to 0..100 and truncated; for example, 0.375 becomes
            // (int) 37.5 = 37. Values outside 0..1 are passed on unchanged.
            builder.setProgress(100, (int) (100 * progress), false);
            notificationManager.notify(notifyId, builder.build());
        } else if (DeviceCompat.supportsStyledProgressLayout()) {
            Notification notification = new Notification();
            notification.icon = R.drawable.gra_ic_stat_notify;
            notification.tickerText = ticker;
            notification.when = System.currentTimeMillis();
            // This layout keeps its own text styling; only the progress bar is set.
            views = new RemoteViews(context.getPackageName(), R.layout.progress_nofication_bar_v7);
            notification.contentView = views;
            notification.contentIntent = pIntent;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView.setProgressBar(R.id.ProgressBar_download, 100,
                    (int) (100 * progress), false);

            notificationManager.notify(notifyId, notification);
        } else {
            // Must run before the reads of titleColor and titleTextSize below, because it is what
            // fills them.
            prepareSampleStyle(context);
            Notification notification = new Notification();
            notification.icon = R.drawable.gra_ic_stat_notify;
            notification.tickerText = ticker;
            notification.when = System.currentTimeMillis();
            views = new RemoteViews(context.getPackageName(), R.layout.progress_nofication_bar);
            views.setTextColor(R.id.TextView_file_name, titleColor);
            // setFloat calls TextView.setTextSize(float), which reads the value as sp.
            views.setFloat(R.id.TextView_file_name, "setTextSize", titleTextSize);
            notification.contentView = views;
            notification.contentIntent = pIntent;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.contentView.setProgressBar(R.id.ProgressBar_download, 100,
                    (int) (100 * progress), false);

            notificationManager.notify(notifyId, notification);
        }

    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    private static boolean readSampleStyle(ViewGroup v, Context context) {
        int length = v.getChildCount();
        for (int i = 0; i < length; i++) {
            if (v.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) v.getChildAt(i);
                if (SAMPLE_TITLE_TEXT.equals(text.getText().toString())) {
                    titleColor = text.getTextColors().getDefaultColor();
                    // getTextSize returns pixels, and dividing by scaledDensity converts that to
                    // sp; for example, 22.5 px at a scaledDensity of 1.5 gives 15.
                    titleTextSize = text.getTextSize();

                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getMetrics(metrics);
                    float density = metrics.scaledDensity;
                    titleTextSize /= density;

                } else if (SAMPLE_CONTENT_TEXT.equals(text.getText().toString())) {
                    contentColor = text.getTextColors().getDefaultColor();

                    DisplayMetrics metrics = new DisplayMetrics();
                    ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getMetrics(metrics);

                }
            } else if (v.getChildAt(i) instanceof ViewGroup) {
                // Nested groups are searched recursively, so the marker TextViews are found at any
                // depth of the sample layout.
                readSampleStyle((ViewGroup) v.getChildAt(i), context);
            }
        }
        return false;
    }

    private static void prepareSampleStyle(Context context) {
        // Once both colors are known, the sample is not built again.
        if (null != titleColor && null != contentColor) {
            return;
        }
        try {
            Notification notification = new Notification();
            notification.setLatestEventInfo(context, SAMPLE_TITLE_TEXT, SAMPLE_CONTENT_TEXT, null);
            LinearLayout parent = new LinearLayout(context);
            // Inflating the sample's RemoteViews into a throwaway parent gives real views whose
            // text colors and sizes match the platform's default notification style.
            View layout = notification.contentView.apply(context, parent);
            readSampleStyle((ViewGroup) layout, context);
            // The parent is discarded; only the values read into the static fields are kept.
            parent.removeAllViews();
        } catch (Exception e) {
            // Any failure while building or inflating the sample sets black as the color for both
            // texts.
            titleColor = Color.BLACK;
            contentColor = Color.BLACK;
        }
    }
}
