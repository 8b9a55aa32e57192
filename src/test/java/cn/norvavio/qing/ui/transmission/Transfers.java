package cn.norvavio.qing.ui.transmission;

import android.view.View;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.db.DataCenterDbHelper;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.task.TransmissionRequestTaskService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test support for the transfer screens: the manager's own thread and service, files, dialogs. */
public final class Transfers {

    private Transfers() {
    }

    /**
     * The manager and the database helper live as long as the process: a test starts without an
     * earlier test's items and records.
     */
    public static void forget() {
        DataCenterDbHelper.getInstance(QingApp.getInstance()).resetAllTables();
        TransferTaskManager manager = TransferTaskManager.getInstance();
        manager.cancelAll(true);
        manager.getUploadList().clear();
        manager.getDownloadList().clearTasks();
        manager.getCacheStore().clear();
    }

    /**
     * Settles until every queued transfer has run: the manager picks them up on its own thread and
     * runs them in TransmissionRequestTaskService, which the host's settle does not watch.
     */
    public static void settle(AppHost host) {
        settleUntil(host, () -> !busy());
    }

    /** Settles until the app has reached the state (a transfer the lists do not hold, a loader). */
    public static void settleUntil(AppHost host, BooleanSupplier reached) {
        host.settle();
        for (int i = 0; i < 60 && !reached.getAsBoolean(); i++) {
            host.settle();
        }
    }

    private static boolean busy() {
        TransferTaskManager manager = TransferTaskManager.getInstance();
        if (manager.getUploadList().hasUnfinished() || manager.getDownloadList().hasUnfinishedTasks()) {
            return true;
        }
        try {
            java.lang.reflect.Field field = TransmissionRequestTaskService.class.getDeclaredField("taskMap");
            field.setAccessible(true);
            return !((Map<?, ?>) field.get(null)).isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes size random bytes and returns them. */
    public static byte[] write(File file, int size, long seed) throws IOException {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        return bytes;
    }

    public static String sha1(byte[] bytes) throws Exception {
        return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(bytes)));
    }

    /** The visible texts under a view (a dialog's window), in layout order. */
    public static List<String> texts(View view) {
        return AppHost.visibleTexts(view);
    }

}
