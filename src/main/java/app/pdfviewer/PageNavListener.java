package app.pdfviewer;

import android.view.View;

/**
 * Steps the viewer one page back or forward from the page currently shown.
 */
public class PageNavListener implements View.OnClickListener {
    public final PdfViewerFragment viewer;
    public final int delta;

    public PageNavListener(final PdfViewerFragment viewer, final int delta) {
        this.viewer = viewer;
        this.delta = delta;
    }
    @Override
    public void onClick(View view) {
        // With no page shown, as when the file could not be opened, there is no page to step from.
        if (null == viewer.currentPage) {
            return;
        }
        int page = PdfViewerFragment.DEFAULT_PAGE;
        // Only the sign of delta matters: any negative value goes back one page, zero or positive
        // goes forward one.
        if (delta < 0) {
            page = viewer.currentPage.getIndex() - 1;
        }
        else {
            page = viewer.currentPage.getIndex() + 1;
        }
        // showPage ignores an index past the last page; the previous button is disabled on page 0.
        viewer.showPage(page);
   }
}
