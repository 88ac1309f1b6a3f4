package com.garnovan.pdfreader.sync;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.garnovan.pdfreader.R;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the app as a launcher does, and makes the storage and PDFs that the tests use. */
final class TestApp {

    /**
     * One storage folder for the whole run, holding the public folders, since FileProvider keeps
     * the root it first sees in a static cache.
     */
    private static File storage;

    /**
     * Every controller started through launch(), so closeAll can destroy them all.
     */
    private static final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    private TestApp() { }

    /** Empties the storage folder and points external storage and its public folders at it. */
    static File emptyStorage() throws IOException {
        if (storage == null) {
            // Created once per run and only emptied afterwards, so the root stays the same for
            // FileProvider's cache.
            storage = Files.createTempDirectory("storage").toFile();
        }
        for (File file : storage.listFiles()) {
            delete(file);
        }
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // The public folders such as Documents and Download become subfolders of the storage
        // folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        return storage;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Starts MainActivity as the launcher does; closeAll ends it with the test. */
    static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        launched.add(controller);
        // setup() takes the activity through create, start and resume in one call.
        return controller.setup();
    }

    static ActivityController<MainActivity> launchWithStoragePermission() {
        // Granted before launch, so the activity already holds the permission when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launch();
    }

    /**
     * Destroys what the test started: AppCompat recreates every live activity when the night mode
     * changes, even those of earlier tests.
     */
    static void closeAll() {
        for (ActivityController<MainActivity> controller : launched) {
            // Activities already destroyed by a test are skipped, so none is destroyed twice.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        launched.clear();
    }

    static MainActivity startWithStoragePermission() {
        return launchWithStoragePermission().get();
    }

    static Fragment shown(MainActivity activity) {
        // Idles first so pending fragment transactions are committed before the container is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File publicFolder(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    /** Writes a PDF of blank pages, padded with a content stream of padding bytes. */
    static File pdf(File file, int pages, int padding) throws IOException {
        // pages must be at least 1, since the padding is set as page 0's content. With padding 0
        // the content stream is empty.
        file.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            PDStream stream = new PDStream(document);
            try (OutputStream out = stream.createOutputStream()) {
                byte[] spaces = new byte[padding];
                Arrays.fill(spaces, (byte) ' ');
                out.write(spaces);
            }
            document.getPage(0).setContents(stream);
            document.save(file);
        }
        return file;
    }

    /** Lays the list out and reads one text view of each row, "(gone)" for a hidden one. */
    static List<String> column(RecyclerView recyclerView, int id) {
        // An exact 480 × 4000 px layout places the rows. Only laid-out children are read, so rows
        // past 4000 px would be missed.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView view = recyclerView.getChildAt(i).findViewById(id);
            texts.add(view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(gone)");
        }
        return texts;
    }
}
