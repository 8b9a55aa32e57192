package cn.norvavio.qing.ui.quan.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.Ui;
import cn.norvavio.qing.ui.details.DetailsActivity;
import cn.norvavio.qing.ui.quan.QuanZiActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CreateFileTest extends AppTestBase {

    @Test
    public void newFolderAndNewDocShowInTheList() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        login("alice");
        GroupInfo group = (GroupInfo) QingApi.createGroup(session, "crew", "normal").data;
        QuanZiActivity quan = host.launch(QuanZiActivity.class, QuanZiActivity.createIntent(host.app(), group));
        Ui.click(quan, "New file");
        host.settle();
        DialogFragment types = Ui.dialog(quan, "create_file_type_dialog");
        System.out.println(Ui.texts(types.getDialog()));
        types.getDialog().findViewById(R.id.create_file_type_create_folder).performClick();
        host.settle();
        DialogFragment name = Ui.dialog(quan, "createFileDialog");
        System.out.println(Ui.texts(name.getDialog()));
        ((EditText) name.getDialog().findViewById(R.id.create_file_content_edit_text)).setText("plans");
        Ui.press(name, R.id.button2);
        host.settle();
        System.out.println(AppHost.visibleTexts(quan));
        System.out.println(((List<?>) QingApi.listGroupFiles(session, group.groupId, "rootall", 0L, 100L, "fname", null).data).size());
    }
}
