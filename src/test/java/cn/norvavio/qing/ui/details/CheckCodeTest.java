/*
 * Checks the check-code screen in front of a light link. In the first test, a second user who
 * follows the owner's link reaches the details screen and then the code prompt. A wrong code keeps
 * the prompt open with an error. The right code finishes it, the details show the file without
 * Delete, and the server marks the link received. In the second test, the owner changes the code;
 * the share page then prompts again, and leaving the link ends the second user's access and closes
 * the details with RESULT_EXIT_SUCCESS.
 */
package cn.norvavio.qing.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.auth.Session;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.LightlinkInfo;
import cn.norvavio.qing.ui.appproxy.AppProxy;

import java.util.List;

import org.junit.Test;

public class CheckCodeTest extends DetailsTestBase {

    @Test
    public void wrongCodeRefusedRightCodeOpensTheFile() throws Exception {
        Session alice = login("alice");
        FileItem item = upload("budget.xls", "numbers");
        LightlinkInfo link = (LightlinkInfo) QingApi.updateLink(alice, item.fileId, true).data;
        login("bob");

        // bob follows the link; it asks for its check code.
        host.launch(AppProxy.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link.url)));
        settle();
        DetailsActivity details = opened(DetailsActivity.class);
        InputChkcodeActivity check = opened(InputChkcodeActivity.class);
        assertTrue(AppHost.visibleTexts(check).contains("budget.xls"));
        EditText code = (EditText) check.findViewById(R.id.check_code_input);

        code.setText("zzzz");
        press(check.getWindow().getDecorView(), "OK");
        // A wrong code keeps the prompt open so that it can be retried.
        assertFalse(check.isFinishing());
        assertTrue(AppHost.visibleTexts(check).contains("wrong check code"));

        code.setText(link.chkcode);
        press(check.getWindow().getDecorView(), "OK");
        assertTrue(check.isFinishing());
        // Robolectric does not route results between screens, so the prompt's result is handed to
        // the details screen by hand.
        deliverResult(details, check);
        List<String> texts = AppHost.visibleTexts(details);
        assertTrue(texts.toString(), texts.contains("budget.xls"));
        assertFalse(texts.toString(), texts.contains("Delete"));
        // The status is read with the second user's session, after the right code was accepted.
        assertEquals("received", ((LightlinkInfo) QingApi.getLink(session, link.sid).data).status);
    }

    @Test
    public void changedCodeLetsTheReceiverLeaveTheLink() throws Exception {
        Session alice = login("alice");
        FileItem item = upload("budget.xls", "numbers");
        LightlinkInfo link = (LightlinkInfo) QingApi.updateLink(alice, item.fileId, true).data;
        login("bob");
        host.launch(DetailsActivity.class, DetailsActivity.newLightlinkIntent(host.app(), link.sid, link.chkcode, true));
        settle();
        DetailsActivity details = opened(DetailsActivity.class);
        assertTrue(AppHost.visibleTexts(details).contains("budget.xls"));

        // alice gives the link a new code; bob's share page asks for it and offers to leave.
        QingApi.checkLinkCode(alice, link.sid, false);
        press(details.getWindow().getDecorView(), "Share link");
        LightlinkShareActivity share = opened(LightlinkShareActivity.class);
        InputChkcodeActivity check = opened(InputChkcodeActivity.class);
        press(check.getWindow().getDecorView(), "Leave this link");
        // The server already refuses the second user before any screen sees the result.
        assertEquals("PermissionDenied", QingApi.getLink(session, link.sid).result);
        // Results travel back one screen at a time, prompt to share page to details, which then
        // finishes with the exit code.
        deliverResult(share, check);
        deliverResult(details, share);
        assertTrue(details.isFinishing());
        assertEquals(InputChkcodeActivity.RESULT_EXIT_SUCCESS, shadowOf(details).getResultCode());
    }
}
