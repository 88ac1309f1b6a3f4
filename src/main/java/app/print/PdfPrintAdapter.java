/*
 * Feeds an existing PDF file to the Android print framework without changing it. onLayout reports
 * a document of unknown page count under a fixed title, and flags a layout change whenever the
 * print attributes differ. onWrite then copies the file at filePath byte for byte into the
 * destination descriptor the framework supplies, reporting all pages as written. Both steps stop
 * early through the given cancellation signal.
 */
package app.print;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfPrintAdapter extends PrintDocumentAdapter {
    public String filePath = "";

    public PdfPrintAdapter(Context context, String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        final String filename = " file name";
        PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(filename);
        builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();
        PrintDocumentInfo info = builder.build();

        // The second argument tells the framework whether content changed and a new write is
        // needed; it is true when, for example, the paper size differs.
        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {

        InputStream input = null;
        OutputStream output = null;

        try {

            input = new FileInputStream(new File(filePath));
            output = new FileOutputStream(destination.getFileDescriptor());
            byte[] buf = new byte[1024 * 16];
            int bytesRead;

            // read returns -1 at end of file, which ends the loop; cancellation is checked before
            // each 16 KB chunk is written, so a cancelled job stops after at most one more read.
            while ((bytesRead = input.read(buf)) >= 0) {
                if (cancellationSignal.isCanceled()) {
                    break;
                }
                output.write(buf, 0, bytesRead);
            }
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
            } else {
                // The whole file is always copied, so ALL_PAGES is reported whatever ranges were
                // requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            }


        } catch (Exception e) {
            // Any exception, such as a missing file at filePath, reports failure with its message.
            callback.onWriteFailed(e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
