/*
 * Callback for MediaScanner: once connected it asks for the stored path to be scanned with its
 * MIME type, and when the scan completes it disconnects the owner's current connection and logs
 * the path and resulting URI.
 */
package cn.norvavio.qing.journal;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

class ScanClient implements  MediaScannerConnection.MediaScannerConnectionClient {
    final String path;
    final String mimeType;
    final MediaScanner owner;

    ScanClient(MediaScanner scanner, String path, String mimeType) {
        owner = scanner;
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (owner.connection != null) {
            owner.connection.disconnect();
            Log.d("Scan Insert Media completed", " path:" + path + " uri: " + uri);
        }
    }

    @Override
    public void onMediaScannerConnected() {
        // With a null path, connecting starts no scan.
        if (path != null) {
            if (owner.connection != null) {
                owner.connection.scanFile(path, mimeType);
            }
        }
    }
}
