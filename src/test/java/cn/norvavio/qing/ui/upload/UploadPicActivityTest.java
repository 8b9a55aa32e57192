/*
 * Exercises the picture upload screen against a media store filled with three images in two
 * albums. Setup signs in, makes a group and installs a media store provider. It writes each
 * picture to external storage and inserts a row giving its path, name, album and modified time. It
 * then launches the screen with the group as an argument and waits for the grid to fill. The grid
 * first lists albums; tapping an album lists its pictures, tapping a picture selects it, and the
 * upload command shows the selection count. One test uploads a picked picture and checks the group
 * holds it with a matching SHA-1; the other covers select-all, the album popup and the back key.
 */
package cn.norvavio.qing.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.qing.AppTestBase;
import cn.norvavio.qing.R;
import cn.norvavio.qing.api.QingApi;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.ui.transmission.Transfers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class UploadPicActivityTest extends AppTestBase {

    private GroupInfo group;
    private UploadPicActivity screen;
    /**
     * The bytes written for each picture, keyed by file name, so an upload can be checked against
     * the SHA-1 of its content.
     */
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

    /** Pictures on the card, as the media store lists them: two albums. */
    @Before
    public void albums() throws Exception {
        Transfers.forget();
        login("alice");
        group = (GroupInfo) QingApi.createGroup(session, "team", "normal").data;
        // Installed before any insert, so the content resolver has a provider for the media store
        // URI.
        MediaStoreProvider.install();
        File root = Environment.getExternalStorageDirectory();
        // Each row holds an album name and a path under the card: Camera gets two pictures,
        // Screenshots one.
        String[][] rows = {{"Screenshots", "Pictures/Screenshots/s1.png"},
                {"Camera", "DCIM/Camera/c1.jpg"}, {"Camera", "DCIM/Camera/c2.jpg"}};
        for (int i = 0; i < rows.length; i++) {
            File file = new File(root, rows[i][1]);
            // Sizes grow with the index (20480, 20481 and 20482 bytes), so no two pictures have
            // the same content.
            pictures.put(file.getName(), Transfers.write(file, 20 * 1024 + i, i));
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("bucket_display_name", rows[i][0]);
            // Modified times are 1000, 1001 and 1002, one per row in insertion order.
            row.put("date_modified", 1000 + i);
            host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }
        Bundle args = new Bundle();
        // The group travels in the launch arguments; the listing at the end of the first test
        // shows that uploads land in it.
        args.putSerializable("GROUPINFO_ARGUMENT", group);
        screen = host.launch(UploadPicActivity.class, UploadPicActivity.createIntent(host.app(), args));
        // The album grid loads asynchronously, so the host is stepped until the grid has at least
        // one cell.
        Transfers.settleUntil(host, () -> grid().getCount() > 0);
    }

    private GridView grid() {
        return (GridView) screen.findViewById(R.id.image_directory);
    }

    /** The grid's cell titles: album names, or picture names inside an album. */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            TextView title = (TextView) grid().getChildAt(i).findViewById(R.id.tv_grid_view_item);
            // Album cells and picture cells use different title views, so the picture-cell id is
            // tried when the album title is absent.
            if (title == null) {
                title = (TextView) grid().getChildAt(i).findViewById(R.id.item_title);
            }
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * container is the view id clicked inside the cell: an album opens through one view, and a
     * picture is selected through another.
     */
    private void tapCell(int position, int container) {
        grid().getChildAt(position).findViewById(container).performClick();
        host.settle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void picksPicturesOfAnAlbumAndUploadsThem() throws Exception {
        // Camera is listed before Screenshots even though Screenshots was inserted first.
        assertEquals(Arrays.asList("Camera", "Screenshots"), titles());
        // Each album shows its first picture, decoded off the main thread.
        final ImageView cover = (ImageView) grid().getChildAt(0).findViewById(R.id.iv_grid_view_item);
        Transfers.settleUntil(host, () -> cover.getDrawable() != null);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
        // Opening the first album, Camera, lists its two pictures.
        tapCell(0, R.id.progress_item_container);
        assertEquals(Arrays.asList("c1.jpg", "c2.jpg"), titles());

        // Cell 1 inside Camera is c2.jpg; clicking its item layout selects it, so the upload
        // button reads "(1)".
        tapCell(1, R.id.item_layout);
        assertEquals(screen.getString(R.string.upload) + "(1)", text(R.id.cmd_2));
        screen.findViewById(R.id.cmd_2).performClick();
        host.settle();
        assertTrue(screen.isFinishing());
        // The upload carries on after the screen has finished; settling lets it reach the server
        // before the listing below.
        Transfers.settle(host);

        // Asks the server for the group's files: exactly one must be held, the picked c2.jpg,
        // whose SHA-1 matches the bytes written for it.
        List<?> held = (List<?>) QingApi.listGroupFiles(session, group.groupId, "all", 0L, 100L, "fname", "asc").data;
        assertEquals(1, held.size());
        assertEquals("c2.jpg", ((FileItem) held.get(0)).name);
        assertEquals(Transfers.sha1(pictures.get("c2.jpg")), ((FileItem) held.get(0)).sha);
    }

    @Test
    public void selectAllAndTheAlbumPopupAndBack() throws Exception {
        // Cell 1 of the album grid is Screenshots, which holds only s1.png.
        tapCell(1, R.id.progress_item_container);
        assertEquals(Arrays.asList("s1.png"), titles());
        TextView header = (TextView) screen.getSupportActionBar().getCustomView()
                .findViewById(R.id.normal_action_item_default_color_transparent_title);
        assertEquals("Screenshots", header.getText().toString());

        TextView selectAll = (TextView) screen.getSupportActionBar().getCustomView().findViewById(R.id.select_all);
        // Select-all toggles: the first press selects the album's only picture, and the second
        // clears it, bringing the count back to 0.
        selectAll.performClick();
        assertEquals(screen.getString(R.string.upload) + "(1)", text(R.id.cmd_2));
        selectAll.performClick();
        assertEquals(screen.getString(R.string.upload) + "(0)", text(R.id.cmd_2));

        // The album popup offers the open album and "all pictures", which goes back to the albums.
        header.performClick();
        // The popup is reached through the activity's folderDialog field, and position 1 is the
        // all-pictures entry.
        screen.folderDialog.getListView().performItemClick(null, 1, 1);
        host.settle();
        assertEquals(Arrays.asList("Camera", "Screenshots"), titles());

        // Back from inside an album shows the albums; back from the albums leaves.
        tapCell(0, R.id.progress_item_container);
        // Re-enters Camera first, so this back press starts from inside an album.
        screen.onBackPressed();
        host.settle();
        assertEquals(Arrays.asList("Camera", "Screenshots"), titles());
        screen.onBackPressed();
        // The second back press finishes the screen instead of changing the grid.
        assertTrue(screen.isFinishing());
    }
}
