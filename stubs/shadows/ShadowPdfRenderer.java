package shadows;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the host's PDF renderer: Robolectric can't run android.graphics.pdf.PdfRenderer
 * (its constructor throws NoSuchMethodError on SDK 35), so this shadow hands the work on to Apache
 * PDFBox. Only the members that the app calls are here.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;

    PDDocument document;

    ParcelFileDescriptor input;

    PdfRenderer.Page openPage;

    /**
     * Reads the whole file behind the descriptor; anything PDFBox can't read as a PDF throws
     * IOException, as the real class does.
     */
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The renderer owns the descriptor and closes it in close(), as the real class does.
        this.input = input;
        FileInputStream stream = new FileInputStream(input.getFileDescriptor());
        document = Loader.loadPDF(stream.readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (openPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        // Unlike Android, this stub does not check the index, so an index outside zero to page
        // count minus one raises no IllegalArgumentException.
        openPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer),
                ClassParameter.from(int.class, index));
        return openPage;
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
        input.close();
    }
}
