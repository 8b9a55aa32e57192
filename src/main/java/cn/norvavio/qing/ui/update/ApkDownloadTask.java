/*
 * Downloads the update package. It gets the address from ForceUpdateActivity.fetchDownloadUrl,
 * picks a file name and target folder, and streams the file through downloadFile while
 * DownloadProgressListener posts progress. It returns the File, or null when it was cancelled
 * before starting or no URL came back.
 */
package cn.norvavio.qing.ui.update;

import android.os.Environment;
import android.text.TextUtils;

import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.BackgroundTask;

import java.io.File;
import java.io.FileNotFoundException;

class ApkDownloadTask extends BackgroundTask {

	private DownloadProgressListener progressListener;

	ApkDownloadTask() {
		progressListener = new DownloadProgressListener(this);
	}

	@Override
	protected Object doInBackground(Object... params) throws FileNotFoundException {
		File apkFile = null;
		String apkUrl = ForceUpdateActivity.fetchDownloadUrl();
		if (!isCancelled() && !TextUtils.isEmpty(apkUrl)) {
			//download apk file
			String apkName = "qing.apk";
			int urls;
			// The name is whatever follows the last '/': a path ending in files/app.apk gives
			// app.apk. With no '/', the default name stays.
			urls = apkUrl.lastIndexOf('/');
			if (urls >= 0) {
				apkName = apkUrl.substring(urls + 1);
			}

			apkFile = getDownloadFile(apkName);
			ForceUpdateActivity.downloadFile(apkUrl, apkFile, progressListener);
		}

		return apkFile;
	}

    private static File getDownloadFile(String name) {
		File parent;
		// Uses the public Downloads folder when external storage is mounted, otherwise the system
		// download cache folder, and creates the folder if it is missing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		} else {
			parent = Environment.getDownloadCacheDirectory();
		}

		parent.mkdirs();

		return new File(parent, name);
	}
}
