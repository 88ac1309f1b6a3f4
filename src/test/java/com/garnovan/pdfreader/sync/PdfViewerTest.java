/*
 * Exercises the single-page viewer opened by tapping a list row. It covers page rendering and the
 * counter, the next and previous buttons, the toolbar's back button, state kept across recreation,
 * a row whose file was deleted, drag and pinch limits, and a picked file that is not a PDF. Each
 * test writes its PDFs into the emptied Documents folder before launching and reads the viewer
 * through its fields. touch builds raw multi-pointer MotionEvents, and assertMatrix reads the page
 * image's matrix, so zoom and pan are checked as numbers.
 */
package com.garnovan.pdfreader.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import app.pdf.files.PdfListFragment;
import app.pdfviewer.PdfViewerFragment;

import com.garnovan.pdfreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PdfViewerTest {

    private File documents;

    @Before
    public void setUp() throws Exception {
        TestApp.emptyStorage();
        documents = TestApp.publicFolder(Environment.DIRECTORY_DOCUMENTS);
    }

    @After
    public void tearDown() {
        TestApp.closeAll();
    }

    /** Taps the list's only row, as a user opens a file. */
    private static PdfViewerFragment tapTheRow(MainActivity activity) {
        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);
        // Lays out the list so that its row exists as a child to click.
        TestApp.column(list.recyclerView, R.id.textViewPdfTitle);
        list.recyclerView.getChildAt(0).performClick();
        return (PdfViewerFragment) TestApp.shown(activity);
    }

    private static String counter(PdfViewerFragment viewer) {
        return viewer.pageCounter.getText().toString();
    }

    @Test
    public void aThreePageFileOpensOnItsFirstPage() throws Exception {
        TestApp.pdf(new File(documents, "three.pdf"), 3, 0);
        PdfViewerFragment viewer = tapTheRow(TestApp.startWithStoragePermission());
        View toolbar = viewer.toolbar;

        // The page image holds a drawable, so the first page was rendered. Previous is off on page
        // one while Next is on.
        assertNotNull(viewer.pageImage.getDrawable());
        assertEquals("1 / 3", counter(viewer));
        assertFalse(viewer.previousButton.isEnabled());
        assertTrue(viewer.nextButton.isEnabled());
        // In the viewer, the toolbar shows the back button and the page count, and hides the
        // drawer icon and the title.
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.imageButtonBackNavigateToolbar).getVisibility());
        assertEquals(View.VISIBLE, toolbar.findViewById(R.id.textViewPDfPagesNumber).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.navdrawer_iconId).getVisibility());
        assertEquals(View.GONE, toolbar.findViewById(R.id.textViewPdfTitleToolbar).getVisibility());
    }

    @Test
    public void nextAndPreviousStepOnePageAndStopAtTheEnds() throws Exception {
        TestApp.pdf(new File(documents, "three.pdf"), 3, 0);
        PdfViewerFragment viewer = tapTheRow(TestApp.startWithStoragePermission());

        viewer.nextButton.performClick();
        assertEquals("2 / 3", counter(viewer));
        assertTrue(viewer.previousButton.isEnabled());
        viewer.nextButton.performClick();
        assertEquals("3 / 3", counter(viewer));
        assertFalse(viewer.nextButton.isEnabled());
        // performClick calls the listener even on a disabled view, so the counter staying at 3 / 3
        // shows the handler itself stops at the last page.
        viewer.nextButton.performClick();
        assertEquals("3 / 3", counter(viewer));
        viewer.previousButton.performClick();
        assertEquals("2 / 3", counter(viewer));
        assertTrue(viewer.nextButton.isEnabled());
    }

    @Test
    public void theToolbarsBackButtonReturnsToTheList() throws Exception {
        TestApp.pdf(new File(documents, "one.pdf"), 1, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        PdfViewerFragment viewer = tapTheRow(activity);

        viewer.toolbar.findViewById(R.id.imageButtonBackNavigateToolbar).performClick();
        assertTrue(TestApp.shown(activity) instanceof PdfListFragment);
    }

    @Test
    public void turningTheDeviceKeepsThePageShown() throws Exception {
        TestApp.pdf(new File(documents, "three.pdf"), 3, 0);
        ActivityController<MainActivity> controller = TestApp.launchWithStoragePermission();
        tapTheRow(controller.get()).nextButton.performClick();

        // recreate destroys and rebuilds the activity as a rotation does, and the viewer must come
        // back on page 2.
        controller.recreate();
        PdfViewerFragment viewer = (PdfViewerFragment) TestApp.shown(controller.get());
        assertEquals("2 / 3", counter(viewer));
    }

    @Test
    public void aRowWhoseFileIsGoneOpensAnEmptyViewerThatStillWorks() throws Exception {
        File one = TestApp.pdf(new File(documents, "one.pdf"), 1, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        // The file is deleted after the list has scanned it, so the row still exists but the
        // viewer finds nothing to open.
        one.delete();
        PdfViewerFragment viewer = tapTheRow(activity);

        // Next, a touch on the page and back must all run with no document loaded. Reaching the
        // list shows none of them threw.
        viewer.nextButton.performClick();
        touch(viewer.pageImage, MotionEvent.ACTION_DOWN, 100, 100);
        viewer.toolbar.findViewById(R.id.imageButtonBackNavigateToolbar).performClick();
        assertTrue(TestApp.shown(activity) instanceof PdfListFragment);
    }

    @Test
    public void dragAndPinchStayWithinTheZoomAndPanLimits() throws Exception {
        TestApp.pdf(new File(documents, "one.pdf"), 1, 0);
        PdfViewerFragment viewer = tapTheRow(TestApp.startWithStoragePermission());
        View page = viewer.pageImage;
        // The rendered page's size sets the farthest pan allowed at 3x zoom, which is minus twice
        // each dimension.
        int width = viewer.pageImage.getDrawable().getBounds().width();
        int height = viewer.pageImage.getDrawable().getBounds().height();

        // A one-finger drag at scale 1 leaves the translation at 0 on both axes.
        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        touch(page, MotionEvent.ACTION_MOVE, 150, 180);
        touch(page, MotionEvent.ACTION_UP, 150, 180);
        assertMatrix(viewer, 1, 0, 0);

        touch(page, MotionEvent.ACTION_DOWN, 100, 0);
        // The second finger goes down as pointer index 1, 100 px to the right of the first.
        touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 0, 200, 0);
        // The fingers spread from 100 to 200 px apart, doubling the scale about their midpoint at
        // x 150. That gives a translation of 150 - 2 × 150 = -150.
        touch(page, MotionEvent.ACTION_MOVE, 50, 0, 250, 0);
        assertMatrix(viewer, 2, -150, 0);
        // A spread to 1000 px apart would mean 10x, but the scale is capped at 3 and the x
        // translation is clamped at -2 × width.
        touch(page, MotionEvent.ACTION_MOVE, 0, 0, 1000, 0);
        assertMatrix(viewer, 3, -width * 2, 0);
        touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 1000, 0);
        touch(page, MotionEvent.ACTION_UP, 0, 0);

        touch(page, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag far down and right clamps the translation to 0, 0. The drag far up and left then
        // clamps it to -2 × width and -2 × height.
        touch(page, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertMatrix(viewer, 3, 0, 0);
        touch(page, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertMatrix(viewer, 3, -width * 2, -height * 2);
    }

    private static void touch(View view, int action, float... xy) {
        // Each x,y pair becomes one pointer whose id is its index. An odd last value is dropped by
        // the integer division.
        int pointers = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All pointers share one event with times of 0, so the view sees them as a single gesture
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void assertMatrix(PdfViewerFragment viewer, float scale, float transX, float transY) {
        float[] values = new float[9];
        // Compares both scale entries and both translations of the page's image matrix, each
        // within 0.01.
        viewer.pageImage.getImageMatrix().getValues(values);
        assertArrayEquals(new float[]{scale, scale, transX, transY},
                new float[]{values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]}, 0.01f);
    }

    @Test
    public void aPickedFileThatIsNotAPdfClosesTheScreen() throws Exception {
        // A text file in Documents is handed to the viewer through the picker path as a provider
        // Uri.
        Files.write(new File(documents, "notes.txt").toPath(), "not a pdf".getBytes());
        ActivityController<MainActivity> controller = TestApp.launchWithStoragePermission();
        MainActivity activity = controller.get();

        ((PdfListFragment) TestApp.shown(activity)).toolbar.getMenu().performIdentifierAction(R.id.item3OpenAFile, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.garnovan.pdfreader.provider/external/Documents/notes.txt")));
        TestApp.idle();

        // The viewer cannot open it and finishes the activity, which is then taken through the
        // rest of its lifecycle.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
