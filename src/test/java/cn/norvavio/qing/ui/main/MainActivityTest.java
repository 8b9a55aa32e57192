package cn.norvavio.qing.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.GroupInfo;

import java.util.List;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        login("alice");
        GroupInfo space = (GroupInfo) QingApi.getPrivateGroup(session).data;
        System.out.println("SPACE " + space.groupId + " " + space.name);
        System.out.println(QingApi.createFolder(session, space.groupId, "0", "Plans").result);
        MainActivity main = (MainActivity) MainScreen.launch(host);
        MainScreen.openDrawer(host, main);
        MainScreen.tapSection(host, main, NavigationMenuAdapter.POSITION_SHARED);
        System.out.println("FRAG " + main.getCurrentFragment());
        System.out.println("TEXTS " + AppHost.visibleTexts(main));
        android.widget.ListView list = findList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("ROW " + i + " " + AppHost.visibleTexts(main).size());
        int pos = list.getHeaderViewsCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
        host.settle();
        System.out.println("TEXTS2 " + AppHost.visibleTexts(main));
    }

    static android.widget.ListView findList(android.view.View v) {
        if (v instanceof cn.norvavio.qing.widget.pulltorefresh.PullToRefreshListView && v.isShown()) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { android.widget.ListView l = findList(g.getChildAt(i)); if (l != null) return l; }
        }
        return null;
    }
}
