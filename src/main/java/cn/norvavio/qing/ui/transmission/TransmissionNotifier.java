/*
 * Static helpers that post and cancel the app's transfer notices through NotificationHelper. Each
 * kind passes one of three numbers: 2530 for the idle and progress notice and for the edit-upload
 * results, 2531 for downloads and 2532 for uploads, and the cancel methods pass the same numbers
 * back. Download and upload notices open TransmissionActivity with NOTIFY_GOTO_TRANSMISSION_PAGE
 * set to 0 or 1, and read their counts from TransferTaskManager's shared lists at the moment of
 * posting. Finished-file notices open DetailsActivity, and a failed edit upload starts
 * TransmissionRequestTaskService instead.
 */
package cn.norvavio.qing.ui.transmission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.IntentFlags;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.notify.NotificationHelper;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.task.TransmissionRequestTaskService;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.transmission.download.DownloadManager;
import cn.norvavio.qing.ui.transmission.download.DownloadTask2;
import cn.norvavio.qing.ui.transmission.editupload.FileTransmissionTask;
import cn.norvavio.qing.ui.transmission.upload.UploadQueue;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;

import java.util.Locale;

public class TransmissionNotifier {

    public static void showIdleNotification(Context context) {
        // Progress is 0.0 with the "no new transfer" text. The PendingIntent wraps an Intent that
        // has no component or action.
        NotificationHelper.showProgressNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.cloud_status_no_new_transfer), 0.0f, PendingIntent.getActivity(
                QingApp.getInstance(), 0, new Intent(), 0),
                2530);
    }

    public static void showDownloadDone(Context context, FileTransmissionTask kTask) {
        Intent intent;
        // Either branch builds a DetailsActivity intent from the task's remoteDir and received
        // flag.
        if (kTask.received)
            intent = DetailsActivity.newFileIntent(context, kTask.remoteDir, kTask.received);
        else
            intent = DetailsActivity.newFileIntent(context, kTask.remoteDir, kTask.received);
        // The intent is marked as not from within the app, which is the same flag
        // TransmissionActivity checks before sending Up to the main or login screen.
        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means an equal pending intent already held keeps
        // its identity but takes these new extras, so the most recent file wins.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Both the ticker and the title use the succeeded string, and the body is the task's
        // title. The number 2530 is shared with the idle and progress notice.
        NotificationHelper.showNotification(context, context.getString(R.string.notify_download_succeed), context.getString(R.string.notify_download_succeed),
                kTask.title, notifyIntent, true, 2530);
    }

    /**
     * Same steps as showDownloadDone, with the upload-succeeded strings.
     */
    public static void showUploadDone(Context context, FileTransmissionTask kTask) {
        Intent intent;
        if (kTask.received)
            intent = DetailsActivity.newFileIntent(context, kTask.remoteDir, kTask.received);
        else
            intent = DetailsActivity.newFileIntent(context, kTask.remoteDir, kTask.received);
        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationHelper.showNotification(context, context.getString(R.string.notify_upload_succeed), context.getString(R.string.notify_upload_succeed),
                kTask.title, notifyIntent, true, 2530);
    }

    public static void showEditUploadFailed(Context context, FileTransmissionTask kTask) {
        Bundle bundle = new Bundle();
        // The receiving service reads these extras by key, so the key strings must match its
        // lookups character for character.
        bundle.putString("task_type", "edit_upload_task");
        bundle.putString("edit_upload_filepath ", kTask.localPath);
        bundle.putString("edit_task_type", "edit_task_retry");
        Intent intent = new Intent(QingApp.getInstance(), TransmissionRequestTaskService.class);
        intent.putExtras(bundle);

        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for the same service and request code
        // takes the latest extras.
        PendingIntent notifyIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The title carries the failure text and the body asks the user to retry.
        NotificationHelper.showNotification(context, context.getString(R.string.notify_edit_upload_failed), context.getString(R.string.notify_edit_upload_failed),
                context.getString(R.string.notify_upload_retry), notifyIntent, true, 2530);

    }

    public static void showDownloadStatus(Context context) {
        Intent intent = new Intent(context, TransmissionActivity.class);
        Bundle bundle = new Bundle();
        // Page 0 opens the download tab.
        bundle.putSerializable("NOTIFY_GOTO_TRANSMISSION_PAGE", 0);
        intent.putExtras(bundle);
        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 2531 keeps this pending intent apart from the code-0 ones above, so
        // updating its extras leaves the done notices untouched.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, 2531,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        DownloadManager downloadList = TransferTaskManager.getInstance()
                .getDownloadList();
        int nTaskCount = downloadList.countUnfinished();
        String title = context.getString(R.string.notify_status_downloading);
        String text;
        // Exactly one unfinished task is named by its savePath followed by the in-progress text,
        // joined with a full-width comma. Any other count, including 0, fills
        // notify_download_status_format, so 3 unfinished tasks show that format with 3.
        if (nTaskCount == 1) {
            // The cast requires the unfinished list to hold DownloadTask2 entries.
            DownloadTask2 kTask = (DownloadTask2) downloadList.getUnfinishedTasks().get(0);
            text = String.format(Locale.US, "%1$s，%2$s", kTask.savePath,
                    context.getString(R.string.notify_status_in_progress));
        } else {
            text = context.getString(R.string.notify_download_status_format,
                    nTaskCount);
        }
        // The status notice passes false and the summaries pass true for the same number.
        NotificationHelper.showNotification(context, title, title, text,
                notifyIntent, false, 2531);
    }

    public static void showDownloadSummary(Context context) {
        Intent intent;
        // The intent, request code and number match showDownloadStatus, so the summary uses the
        // same slot as the running status.
        intent = new Intent(context, TransmissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTIFY_GOTO_TRANSMISSION_PAGE", 0);
        intent.putExtras(bundle);
        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context,
                2531, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        DownloadManager downloadList = TransferTaskManager.getInstance()
                .getDownloadList();
        int successCount = downloadList.countSucceeded();
        int failedCount = downloadList.countFailed();

        String title = null;
        // The title mentions failures whenever there are any.
        if (failedCount > 0) {
            title = context.getString(R.string.notify_download_complete_with_error, failedCount);
        } else {
            title = context.getString(R.string.notify_download_complete);
        }

        String text = null;
        // Only successes give the succeeded format, only failures give the failed format, and
        // every other mix, including 0 and 0, gives the combined format. For example, 4 succeeded
        // and 1 failed give the error title with 1 and the combined text with 4 and 1.
        if ((successCount > 0) && (failedCount <= 0)) {
            text = context.getString(R.string.notify_download_succeed_format, successCount);
        } else if ((successCount <= 0) && (failedCount > 0)) {
            text = context.getString(R.string.notify_download_failed_format, failedCount);
        } else {
            text = context.getString(R.string.notify_download_status_format3,
                    successCount, failedCount);
        }
        NotificationHelper.showNotification(context, title, title, text,
                notifyIntent, true, 2531);
    }

    /**
     * Mirrors showDownloadStatus with page 1, code and number 2532, and the upload queue; a single
     * task is named by its fileName.
     */
    public static void showUploadStatus(Context context) {
        Intent intent = new Intent(context, TransmissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTIFY_GOTO_TRANSMISSION_PAGE", 1);
        intent.putExtras(bundle);

        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context,
                2532, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        UploadQueue uploadList = TransferTaskManager.getInstance()
                .getUploadList();
        int nTaskCount = uploadList.countUnfinished();
        String title = context.getString(R.string.notify_status_uploading);
        String text;
        if (nTaskCount == 1) {
            UploadTask kTask = (UploadTask) uploadList.getUnfinishedItems().get(0);
            text = String.format(Locale.US, "%1$s，%2$s", kTask.fileName,
                    context.getString(R.string.notify_status_in_progress));
        } else {
            text = context.getString(R.string.notify_upload_status_format,
                    nTaskCount);
        }

        NotificationHelper.showNotification(context, title, title, text,
                notifyIntent, false, 2532);
    }

    public static void showProgressNotification(Context context, float process) {
        // Same notice and number as showIdleNotification, but with the caller's fraction.
        // CacheItemListener passes 0.5 and 1.0, and UploadProgressThrottle passes the running
        // percent.
        NotificationHelper.showProgressNotification(context, context.getString(R.string.app_name),
                context.getString(R.string.cloud_status_no_new_transfer), process, PendingIntent.getActivity(
                        QingApp.getInstance(), 0, new Intent(), 0),
                2530);
    }

    /**
     * Same title and text branching as showDownloadSummary, on request code and number 2532,
     * opening the upload tab.
     */
    public static void showUploadSummary(Context context) {
        Intent intent = new Intent(context, TransmissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("NOTIFY_GOTO_TRANSMISSION_PAGE", 1);
        intent.putExtras(bundle);
        IntentFlags.putFromWithinApp(intent, false);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent notifyIntent = PendingIntent.getActivity(context,
                2532, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        UploadQueue uploadList = TransferTaskManager.getInstance()
                .getUploadList();
        // countFinishedFlagged supplies the successes and countFinished the failures.
        int successCount = uploadList.countFinishedFlagged();
        int failedCount = uploadList.countFinished();

        String title = null;
        if (failedCount > 0) {
            title = context.getString(R.string.notify_upload_complete_with_error, failedCount);
        } else {
            title = context.getString(R.string.notify_upload_complete);
        }
        String text = null;
        // For example, 0 successes and 2 failures give the error title with 2 and the failed
        // format with 2.
        if ((successCount > 0) && (failedCount <= 0)) {
            text = context.getString(R.string.notify_upload_succeed_format, successCount);
        } else if ((successCount <= 0) && (failedCount > 0)) {
            text = context.getString(R.string.notify_upload_failed_format, failedCount);
        } else {
            text = context.getString(R.string.notify_upload_status_format3,
                    successCount, failedCount);
        }

        NotificationHelper.showNotification(context, title, title, text,
                notifyIntent, true, 2532);
    }

    public static void cancelDownloadNotice(Context context) {
        // Each cancel clears one of the three numbers used above: 2531 for downloads, 2532 for
        // uploads and 2530 for the idle, progress and edit-upload notices.
        NotificationHelper.cancelNotification(context,
                2531);
    }

    public static void cancelUploadNotice(Context context) {
        NotificationHelper.cancelNotification(context,
                2532);
    }

    public static void cancelIdleNotice(Context context) {
        NotificationHelper.cancelNotification(context,
                2530);
    }
}
