/*
 * Tests the attachment grid screen and the label chooser. The attachments arrive as one '*'-joined
 * file extra: tapping a document downloads it and opens a local file with an ACTION_VIEW intent, a
 * picture opens TpllActivity with its path, and deleting returns the shortened list with result
 * code 10 once confirmed. The canDelete extra decides whether cells show a delete button. The
 * label chooser returns the picked labels in the order of its data, or finishes cancelled when
 * nothing stays picked.
 */
package com.melviza.xuntusg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AttachmentTest extends AppTest {

    /**
     * Three attachments joined by '*': two documents, the second with a space in its name, and one
     * picture.
     */
    private static final String FILES = "/WebFolder/demo/Report/plan.doc*/WebFolder/Upload/b c.doc*/WebFolder/demo/WorkLog/visit.jpg";

    private CkfjActivity attachments() {
        // Storage permissions are granted so the screen can write downloads to external storage.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // canDelete "1" makes each cell show a delete button.
        Intent intent = new Intent().putExtra("file", FILES).putExtra("canDelete", "1");
        return Robolectric.buildActivity(CkfjActivity.class, intent).setup().get();
    }

    /**
     * Holds the intent of the last tap, so a test can check where the file was saved or which
     * screen opened.
     */
    private Intent opened;

    /** Taps an attachment and returns the text of the local file that the viewer is opened with. */
    private String open(CkfjActivity screen, int position) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.nbsy_gridView);
        grid.performItemClick(null, position, 0);
        // Downloads run in the background, so the wait lasts until some activity has been started.
        idleUntil(() -> (opened = shadowOf(screen).getNextStartedActivity()) != null);
        // Only a document opens with ACTION_VIEW; for a picture there is no local file to read.
        if (!Intent.ACTION_VIEW.equals(opened.getAction())) {
            return null;
        }
        return new String(Files.readAllBytes(opened(opened).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachDocumentOpensItsOwnDownloadAndPicturesOpenInTheViewer() throws Exception {
        loggedIn("zhang", "zh2020");
        // Gives the second path its content; the first document's content comes from what the
        // server already holds.
        server.store("/WebFolder/Upload/b c.doc", "第二份".getBytes(StandardCharsets.UTF_8));
        CkfjActivity screen = attachments();
        assertEquals("附件列表", text(screen, R.id.nbtitlebar_title));
        assertEquals("季度计划", open(screen, 0));
        assertEquals("第二份", open(screen, 1));
        // the same document again opens the file saved by its download
        server.store("/WebFolder/Upload/b c.doc", "改过".getBytes(StandardCharsets.UTF_8));
        // The content changed on the server but the screen opens its earlier download, so the old
        // text is read.
        assertEquals("第二份", open(screen, 1));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "xuntufile/fjwb.doc").getPath(), opened(opened).getPath());
        // The picture yields no file and instead opens the picture viewer with its path as the
        // first tpurl entry.
        assertNull(open(screen, 2));
        assertEquals(TpllActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/WebFolder/demo/WorkLog/visit.jpg", opened.getStringArrayExtra("tpurl")[0]);
    }

    @Test
    public void deleteTakesTheAttachmentOfTheCellTapped() throws Exception {
        loggedIn("zhang", "zh2020");
        CkfjActivity screen = attachments();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.nbsy_gridView);
        View cell = grid.getAdapter().getView(0, null, grid);
        // Rebinding the view of row 0 to row 1 checks that the delete button acts on the row the
        // view now shows.
        cell = grid.getAdapter().getView(1, cell, grid);
        assertEquals("b c.doc", ((TextView) cell.findViewById(R.id.crm_grid_item_text)).getText().toString());
        cell.findViewById(R.id.imgDelete).performClick();
        WorkLogTest.confirm();
        // Deleting sets result code 10 at once and hands back the list without the removed path.
        assertEquals(10, shadowOf(screen).getResultCode());
        assertEquals("/WebFolder/demo/Report/plan.doc*/WebFolder/demo/WorkLog/visit.jpg", shadowOf(screen).getResultIntent().getStringExtra("file"));
        assertEquals(2, ((AdapterView<?>) screen.findViewById(R.id.nbsy_gridView)).getAdapter().getCount());

        Intent view = new Intent().putExtra("file", FILES);
        CkfjActivity readOnly = Robolectric.buildActivity(CkfjActivity.class, view).setup().get();
        AdapterView<?> grid2 = (AdapterView<?>) readOnly.findViewById(R.id.nbsy_gridView);
        // Without canDelete the delete button stays hidden.
        assertEquals(View.GONE, grid2.getAdapter().getView(0, null, grid2).findViewById(R.id.imgDelete).getVisibility());
    }

    @Test
    public void labelsArePickedInTheirOrder() throws Exception {
        // The labels come as one comma-separated string.
        Intent intent = new Intent().putExtra("data", "老客户,大客户,重点");
        ChooseStringbqActivity choose = Robolectric.buildActivity(ChooseStringbqActivity.class, intent).setup().get();
        AdapterView<?> grid = (AdapterView<?>) choose.findViewById(R.id.gridView1);
        // Picking the third label before the first still returns them in data order.
        grid.performItemClick(null, 2, 0);
        grid.performItemClick(null, 0, 0);
        choose.findViewById(R.id.changebq_bc).performClick();
        assertEquals(10, shadowOf(choose).getResultCode());
        assertEquals("老客户,重点", shadowOf(choose).getResultIntent().getStringExtra("label"));

        ChooseStringbqActivity none = Robolectric.buildActivity(ChooseStringbqActivity.class, intent).setup().get();
        ((AdapterView<?>) none.findViewById(R.id.gridView1)).performItemClick(null, 1, 0);
        ((AdapterView<?>) none.findViewById(R.id.gridView1)).performItemClick(null, 1, 0);
        none.findViewById(R.id.changebq_bc).performClick();
        assertTrue(none.isFinishing());
        // With nothing picked, saving finishes the screen with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}
