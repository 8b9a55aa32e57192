package cn.norvavio.qing.ui.transmission.download;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.details.DetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;

public class DownloadTaskTest extends AppTestBase {

    static void dump(View v, String ind) {
        String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (Exception e) {}
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + t);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }

    @Test
    public void explore() throws Exception {
        login("alice");
        GroupInfo info = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        byte[] big = new byte[9 * 1024 * 1024];
        new Random(2).nextBytes(big);
        File src = new File(host.app().getCacheDir(), "report.bin");
        FileOutputStream out = new FileOutputStream(src);
        out.write(big);
        out.close();
        FileItem item = CloudFileCache.saveCloudFile(session, info.groupId, "0", src, null);
        System.out.println("UP " + item.fileId + " " + item.name);
        byte[] v2 = new byte[300 * 1024];
        new Random(3).nextBytes(v2);
        out = new FileOutputStream(src);
        out.write(v2);
        out.close();
        FileItem item2 = CloudFileCache.saveCloudFile(session, info.groupId, "0", src, null);
        System.out.println("UP2 " + item2.fileId + " " + item2.name + " " + item2.version);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity history = host.launch(cn.norvavio.qing.ui.history.HistoryActivity.class, cn.norvavio.qing.ui.history.HistoryActivity.createIntent(host.app(), null, item.fileId, item.name));
        System.out.println("H " + AppHost.visibleTexts(history));
        android.widget.ListView rows = (android.widget.ListView) history.findViewById(R.id.history_list);
        rows.getChildAt(1).findViewById(R.id.history_download).performClick();
        host.settle();
        cn.norvavio.qing.ui.upload.UploadDirectoryDialog dialog = (cn.norvavio.qing.ui.upload.UploadDirectoryDialog) ((android.support.v4.app.FragmentActivity) history).getSupportFragmentManager().findFragmentByTag("downloadPathDialog");
        System.out.println("DLG " + dialog);
        dump(dialog.getDialog().getWindow().getDecorView(), "");
        dialog.getDialog().findViewById(R.id.upload_path_confirm_button).performClick();
        for (int k = 0; k < 6; k++) host.settle();
        for (File f : Environment.getExternalStorageDirectory().listFiles()) System.out.println("F " + f + " " + f.length());
    }
}
