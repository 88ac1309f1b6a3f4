package shadows;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the host's print system, which Robolectric lacks: print() lays the document out,
 * has the adapter write every page into a file that this class holds, then finishes the job.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {

    /** The file that the last job was written into, once its write finished. */
    public static File printedFile;

    /** The error that the last job's write reported, if it failed. */
    public static CharSequence writeFailure;

    @Implementation
    protected PrintJob print(String printJobName, final PrintDocumentAdapter documentAdapter,
                             PrintAttributes attributes) {
        // Android calls onStart before onLayout, but this stub never calls it and lays out, writes
        // and finishes within this call.
        documentAdapter.onLayout(null, attributes, new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        write(documentAdapter);
                    }
                }, new Bundle());
        documentAdapter.onFinish();
        // Android returns a PrintJob, but this stub returns null.
        return null;
    }

    private static void write(PrintDocumentAdapter documentAdapter) {
        try {
            final File output = File.createTempFile("printed", ".pdf");
            try (ParcelFileDescriptor destination = ParcelFileDescriptor.open(output,
                    ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE)) {
                documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination,
                        new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                printedFile = output;
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                writeFailure = error;
                            }
                        });
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Resetter
    public static void reset() {
        printedFile = null;
        writeFailure = null;
    }
}
