/*
 * Drives the light-link share screen for an uploaded file through UI presses and checks each
 * result against the server. openShare must run first in every test, because it sets item and
 * share, which link() and qrCode() read. link() asks the server for the file's current link state,
 * and qrCode() decodes the image the screen shows. Together they let each test compare what the
 * screen encodes with what the server holds.
 */
package cn.norvavio.qing.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.norvavio.qing.AppHost;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.LightlinkInfo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

public class LightlinkShareTest extends DetailsTestBase {

    /**
     * The uploaded file whose link is shared; set by openShare.
     */
    private FileItem item;
    /**
     * The LightlinkShareActivity that was opened from the details screen; set by openShare.
     */
    private Activity share;

    /** alice's file, its details screen, and its link page opened from there. */
    private void openShare() throws Exception {
        login("alice");
        item = upload("report.txt", "hello");
        Activity details = host.launch(DetailsActivity.class,
                DetailsActivity.newCardIntent(host.app(), item.fileId, "file", item.name));
        settle();
        press(details.getWindow().getDecorView(), "Share link");
        share = host.current();
        assertTrue(share instanceof LightlinkShareActivity);
    }

    /**
     * Reads the link as the server stores it now, so each call sees the latest check code; the
     * tests call it only after pressing Share has created the link.
     */
    private LightlinkInfo link() throws Exception {
        return (LightlinkInfo) QingApi.getLink(session, item.fileId).data;
    }

    /**
     * Decodes the QR image on the share screen back to its text with zxing, which throws if no
     * code can be found in the image. The drawable must be a BitmapDrawable for the cast to hold.
     */
    private String qrCode() throws Exception {
        ImageView image = (ImageView) share.findViewById(R.id.shared_link_qrcode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, so a 300 by 300 image needs 90000 entries; getPixels fills them row
        // by row with a stride of the bitmap's width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void createLinkShowsItsQrCode() throws Exception {
        openShare();
        // Opening the screen alone creates nothing on the server; the link exists only after Share
        // is pressed.
        assertEquals("lightLinkNotExist", QingApi.getLink(session, item.fileId).result);
        press(share.getWindow().getDecorView(), "Share");
        LightlinkInfo link = link();
        assertEquals(item.fileId, link.fileId);
        // With no check code, the QR code holds the bare link url.
        assertEquals(link.url, qrCode());
        assertTrue(AppHost.visibleTexts(share).contains("report.txt"));
    }

    @Test
    public void checkCodeOpenResetClose() throws Exception {
        openShare();
        press(share.getWindow().getDecorView(), "Share");
        press(share.getWindow().getDecorView(), "Add a check code");
        press(dialog(), "Confirm");
        String code = link().chkcode;
        // The check code the dialog creates is four characters long.
        assertEquals(4, code.length());
        // With a check code, the QR code holds the url followed by "?chkcode=" and the code.
        assertEquals(link().url + "?chkcode=" + code, qrCode());

        press(share.getWindow().getDecorView(), "Check code");
        assertTrue(texts(dialog()).toString(), texts(dialog()).contains("Check code: " + code));
        press(dialog(), "Reset the check code");
        press(dialog(), "Confirm");
        String reset = link().chkcode;
        assertEquals(4, reset.length());
        // A reset must give a new code, and the QR image must follow it.
        assertTrue(!reset.equals(code));
        assertEquals(link().url + "?chkcode=" + reset, qrCode());

        press(share.getWindow().getDecorView(), "Check code");
        press(dialog(), "Remove the check code");
        press(dialog(), "Confirm");
        // Removing the code leaves an empty chkcode on the server, the QR code goes back to the
        // bare url, and the button offers to add a code again.
        assertEquals("", link().chkcode);
        assertEquals(link().url, qrCode());
        assertTrue(AppHost.visibleTexts(share).contains("Add a check code"));
    }

    @Test
    public void weChatAndQqGetTheLinkWhenInstalled() throws Exception {
        // Registers an activity for each of the two packages that accepts ACTION_SEND with
        // text/plain in the default category, so the package manager can resolve a share intent to
        // them.
        for (String app : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            ComponentName target = new ComponentName(app, app + ".ShareActivity");
            shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(target, filter);
        }
        openShare();
        press(share.getWindow().getDecorView(), "Share");
        press(share.getWindow().getDecorView(), "WeChat");
        press(share.getWindow().getDecorView(), "QQ");
        // host.outside records the intents sent out of the app, in the order the buttons were
        // pressed.
        assertEquals(2, host.outside.size());
        assertEquals("com.tencent.mm", host.outside.get(0).getPackage());
        assertEquals("com.tencent.mobileqq", host.outside.get(1).getPackage());
        for (Intent sent : host.outside) {
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(link().url));
        }
        // Only the second intent, for the QQ package, is checked for the user's picture url in the
        // "imageUrl" extra.
        assertEquals(session.getUser().pic, host.outside.get(1).getStringExtra("imageUrl"));
    }

    @Test
    public void closeLink() throws Exception {
        openShare();
        press(share.getWindow().getDecorView(), "Share");
        press(share.getWindow().getDecorView(), "Close the link");
        press(dialog(), "Confirm");
        // Confirming the dialog deletes the link on the server.
        assertEquals("lightLinkNotExist", QingApi.getLink(session, item.fileId).result);
        assertTrue(share.isFinishing());
        // The screen finishes and sets result code 118 for its caller.
        assertEquals(118, shadowOf(share).getResultCode());
    }
}
