package cn.norvavio.qing.ui.details;

import android.os.Environment;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

/**
 * Shared setup of the details tests: a signed-in user with a file of its own in its personal
 * space, uploaded through the app's own cache.
 */
public abstract class DetailsTestBase extends AppTestBase {

    protected GroupInfo group;

    protected FileItem upload(String name, String content) throws Exception {
        if (group == null) {
            group = (GroupInfo) QingApi.getPrivateGroup(session).data;
        }
        File local = new File(Environment.getExternalStorageDirectory(), "src/" + name);
        local.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(local);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return CloudFileCache.saveCloudFile(session, group.groupId, "0", local, null);
    }

    /**
     * host.settle(), again while one of the app's task threads is still at work: the first run of
     * a code path loads its classes slowly under Robolectric.
     */
    protected void settle() {
        for (int round = 0; round < 50; round++) {
            host.settle();
            if (!workersBusy()) {
                return;
            }
        }
    }

    private static boolean workersBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().startsWith("TaskExecutor thread")
                    && !java.util.Arrays.toString(e.getValue()).contains("ThreadPoolExecutor.getTask")) {
                return true;
            }
        }
        return false;
    }
}
