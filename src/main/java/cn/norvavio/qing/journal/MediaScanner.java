/*
 * Asks the Android media scanner to index one file: scanFile builds a ScanClient and connects, and
 * the client scans once connected and disconnects when done.
 */
package cn.norvavio.qing.journal;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScanner {
    private MediaScannerConnection.MediaScannerConnectionClient listener;
    MediaScannerConnection connection;
    private Context context;

    public MediaScanner(Context ctx) {
        context = ctx;
    }

    public void scanFile(String path, String type) {
        listener = new ScanClient(this, path, type);
        connection = new MediaScannerConnection(context, listener);
        connection.connect();
    }

}
