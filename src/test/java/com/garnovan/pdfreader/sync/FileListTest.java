/*
 * Checks the PDF list screen end to end: the scan of the public Documents and Download folders,
 * the text of each row, sorting, search, opening a file in the viewer, picking one through the
 * system picker, and the share and print actions of the long-press dialog. setUp empties the
 * shared temp storage and resolves the two public folders inside it. Each test then writes its own
 * PDFs with TestApp.pdf before starting the activity, because the list loads as the activity
 * starts. Rows are read with TestApp.column, which also lays out the RecyclerView so its children
 * exist.
 */
package com.garnovan.pdfreader.sync;

import static com.garnovan.pdfreader.sync.TestApp.column;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.pdf.files.PdfListFragment;
import app.pdfviewer.PdfViewerFragment;

import com.garnovan.pdfreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import shadows.ShadowPrintManager;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

    /**
     * Public Documents folder inside the test storage, resolved again by setUp for each test.
     */
    private File documents;

    private File downloads;

    @Before
    public void setUp() throws Exception {
        TestApp.emptyStorage();
        documents = TestApp.publicFolder(Environment.DIRECTORY_DOCUMENTS);
        downloads = TestApp.publicFolder(Environment.DIRECTORY_DOWNLOADS);
    }

    @After
    public void tearDown() {
        TestApp.closeAll();
    }

    /** a: zeta, 5 KB, 2022; b: Download, 1 KB, 2023; c: alpha, 3 KB, 2021. */
    private PdfListFragment startOnThreeFiles() throws Exception {
        // Sizes and times are chosen so each sort gives a different order: size gives b, c, a;
        // date gives c, a, b; folder gives c, b, a.
        TestApp.pdf(new File(documents, "zeta/a.pdf"), 3, 5 * 1024).setLastModified(1656072000000L);
        TestApp.pdf(new File(downloads, "b.pdf"), 1, 1024).setLastModified(1687608000000L);
        TestApp.pdf(new File(documents, "alpha/c.pdf"), 1, 3 * 1024).setLastModified(1624536000000L);
        return (PdfListFragment) TestApp.shown(TestApp.startWithStoragePermission());
    }

    @Test
    public void scanListsThePdfsOfDocumentsThenDownloads() throws Exception {
        TestApp.pdf(new File(documents, "work/b.pdf"), 1, 0);
        TestApp.pdf(new File(downloads, "a.pdf"), 1, 0);
        // A file with a .pdf name but text inside is not a PDF, and must be left out of both the
        // count and the rows.
        Files.write(new File(documents, "fake.pdf").toPath(), "not a pdf".getBytes());

        PdfListFragment list = (PdfListFragment) TestApp.shown(TestApp.startWithStoragePermission());

        assertEquals("2 Files", list.fileCountText.getText().toString());
        // Documents are listed before Download. Each row's folder line is the name of the file's
        // parent folder, here work and Download.
        assertEquals(List.of("b.pdf", "a.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));
        assertEquals(List.of("work", "Download"), column(list.recyclerView, R.id.textViewPdfPath));
    }

    @Test
    public void theScanLeavesNoFileOpen() throws Exception {
        TestApp.pdf(new File(documents, "a.pdf"), 1, 0);
        TestApp.pdf(new File(downloads, "b.pdf"), 1, 0);
        PdfListFragment list = (PdfListFragment) TestApp.shown(TestApp.startWithStoragePermission());

        // Counts the process's open descriptors before and after a second scan. A stream the scan
        // leaves open would raise the count.
        long open = openFiles();
        list.loadPdfFiles();
        assertEquals(open, openFiles());
    }

    private static long openFiles() {
        // The cast works only where the platform's OS bean is the Unix one, so this test needs a
        // Unix-like host.
        return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
    }

    @Test
    public void withoutPermissionTheListLoadsOnceTheAnswerComes() throws Exception {
        TestApp.pdf(new File(downloads, "a.pdf"), 1, 0);
        // No permission is granted, so the activity asks for it and the list waits with its count
        // line hidden.
        Activity activity = TestApp.launch().get();
        PdfListFragment list = (PdfListFragment) TestApp.shown((MainActivity) activity);
        assertEquals(View.GONE, list.fileCountText.getVisibility());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Even a denial lets the list load, and the progress bar is hidden once it has.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("1 Files", list.fileCountText.getText().toString());
        assertEquals(View.GONE, list.progressBar.getVisibility());
    }

    @Test
    public void rowsShowSizeInKbOrMbAndTheDate() throws Exception {
        // 1100 KB of padding plus the PDF's own bytes shows as "1 MB", while the small file shows
        // as "2 KB". big.pdf is the first row because Documents is scanned first.
        TestApp.pdf(new File(documents, "big.pdf"), 1, 1100 * 1024).setLastModified(1709640000000L);
        TestApp.pdf(new File(downloads, "small.pdf"), 1, 2 * 1024);

        PdfListFragment list = (PdfListFragment) TestApp.shown(TestApp.startWithStoragePermission());

        assertEquals(List.of("1 MB", "2 KB"), column(list.recyclerView, R.id.textViewSize));
        assertEquals("05 Mar 2024", column(list.recyclerView, R.id.textViewDate).get(0));
    }

    @Test
    public void theMenuSortsByNameSizeDateAndFolder() throws Exception {
        PdfListFragment list = startOnThreeFiles();
        Menu menu = list.toolbar.getMenu();

        // Each item re-sorts the shown rows right away, with no looper idle, and marks itself
        // checked in the menu.
        menu.performIdentifierAction(R.id.item0SortByName, 0);
        assertEquals(List.of("a.pdf", "b.pdf", "c.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));
        assertTrue(menu.findItem(R.id.item0SortByName).isChecked());
        menu.performIdentifierAction(R.id.item1SortBySize, 0);
        assertEquals(List.of("b.pdf", "c.pdf", "a.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));
        menu.performIdentifierAction(R.id.item2SortByDate, 0);
        assertEquals(List.of("c.pdf", "a.pdf", "b.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));
        // The folder order is alpha, Download, zeta, so the comparison ignores case. By raw
        // character codes, the capital D of Download would sort before alpha.
        menu.performIdentifierAction(R.id.item3SortByPath, 0);
        assertEquals(List.of("c.pdf", "b.pdf", "a.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));
    }

    @Test
    public void searchFiltersByFileNameAndClearingShowsEveryRow() throws Exception {
        PdfListFragment list = startOnThreeFiles();
        SearchView searchView = (SearchView) list.toolbar.getMenu().findItem(R.id.item1Search).getActionView();

        // An upper-case query containing a dot still matches only b.pdf, so the filter ignores
        // case.
        searchView.setQuery("B.P", false);
        waitForRows(list, 1);
        assertEquals(List.of("b.pdf"), column(list.recyclerView, R.id.textViewPdfTitle));

        // An empty query brings all three rows back.
        searchView.setQuery("", false);
        waitForRows(list, 3);
    }

    private static void waitForRows(PdfListFragment list, int rows) throws InterruptedException {
        // The row count may change only after some time has passed. It is polled every 10 ms,
        // running main-looper tasks each round, for up to 200 rounds (about two seconds) before
        // the final check.
        for (int i = 0; i < 200 && list.adapter.getItemCount() != rows; i++) {
            Thread.sleep(10);
            TestApp.idle();
        }
        assertEquals(rows, list.adapter.getItemCount());
    }

    @Test
    public void tappingARowOpensTheViewerAndBackReturnsToTheList() throws Exception {
        File a = TestApp.pdf(new File(documents, "a.pdf"), 2, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);
        // Called only for its layout, so that the first row exists as a child to click.
        column(list.recyclerView, R.id.textViewPdfTitle);

        list.recyclerView.getChildAt(0).performClick();
        Fragment viewer = TestApp.shown(activity);
        assertTrue(viewer instanceof PdfViewerFragment);
        // A tapped row passes the file path with open false, while the picker path below passes a
        // content Uri with open true.
        assertEquals(a.getPath(), viewer.getArguments().getString("path"));
        assertFalse(viewer.getArguments().getBoolean("open"));

        activity.onBackPressed();
        assertTrue(TestApp.shown(activity) instanceof PdfListFragment);
    }

    @Test
    public void openAFilePicksADocumentAndShowsItInTheViewer() throws Exception {
        TestApp.pdf(new File(downloads, "picked.pdf"), 1, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);

        list.toolbar.getMenu().performIdentifierAction(R.id.item3OpenAFile, 0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.getAction());
        // Only the low 16 bits hold the fragment's own request code, because the activity puts its
        // fragment index above them.
        assertEquals(107, request.requestCode & 0xffff);

        // A Uri under the app's own provider naming picked.pdf in Download. The viewer reads the
        // file through it and counts its single page.
        Uri picked = Uri.parse("content://com.garnovan.pdfreader.provider/external/Download/picked.pdf");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Fragment viewer = TestApp.shown(activity);
        assertTrue(viewer.getArguments().getBoolean("open"));
        assertEquals(picked.toString(), viewer.getArguments().getString("path"));
        assertEquals("1 / 1", ((PdfViewerFragment) viewer).pageCounter.getText().toString());
    }

    @Test
    public void longPressHighlightsTheRowAndShareSendsTheFilesContentUri() throws Exception {
        TestApp.pdf(new File(documents, "a.pdf"), 1, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);
        column(list.recyclerView, R.id.textViewPdfTitle);
        View row = list.recyclerView.getChildAt(0);

        // The hold lasts 100 ms past the long-press timeout. The check that the list is still
        // shown confirms the press did not also act as a tap.
        pressAndRelease(row, ViewConfiguration.getLongPressTimeout() + 100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.shown(activity) instanceof PdfListFragment);
        assertEquals(ContextCompat.getColor(activity, R.color.selected_item), ((ColorDrawable) row.getBackground()).getColor());

        // Share sends the file as a content Uri under the app's provider with a read grant. Once
        // the looper runs, the dialog is closed and the row's highlight is cleared to colour 0.
        dialog.findViewById(R.id.cl_shareFile).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Uri.parse("content://com.garnovan.pdfreader.provider/external/Documents/a.pdf"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        TestApp.idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, ((ColorDrawable) row.getBackground()).getColor());
    }

    /** Touches the row and lets go after the given time, as a finger does. */
    private static void pressAndRelease(View row, long millis) {
        // Both events carry the same down time, as events of one gesture do. The looper is
        // advanced between them so the long-press callback posted on touch-down can run.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void printHandsTheFileToThePrintSystemAndAGoneFileFails() throws Exception {
        File a = TestApp.pdf(new File(documents, "a.pdf"), 2, 0);
        PdfListFragment list = (PdfListFragment) TestApp.shown(TestApp.startWithStoragePermission());
        column(list.recyclerView, R.id.textViewPdfTitle);
        View row = list.recyclerView.getChildAt(0);

        // performLongClick opens the same dialog without a touch gesture.
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_printFile).performClick();
        // The print shadow's printedFile must hold the same bytes as the PDF, showing the whole
        // file was handed on.
        assertNotNull(ShadowPrintManager.printedFile);
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(ShadowPrintManager.printedFile.toPath()));

        // After the file is deleted its row is still listed, and printing it must leave a failure
        // recorded in the shadow's writeFailure.
        a.delete();
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cl_printFile).performClick();
        assertNotNull(ShadowPrintManager.writeFailure);
    }
}
