/*
 * Sends the long-pressed record's PDF to the system print service through PdfPrintAdapter, then
 * closes the options dialog, which also clears the row highlight.
 */
package app.pdf.files;

import android.app.Dialog;
import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.view.View;

import app.print.PdfPrintAdapter;

public class PrintClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ItemLongClickListener owner;

    public PrintClickListener(ItemLongClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        String currentPdfPath = owner.adapter.items.get(owner.holder.getAdapterPosition()).path;
        PrintManager printManager = (PrintManager) owner.adapter.context.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes.Builder pb = new PrintAttributes.Builder();
        // Any exception from starting the print job is only logged, and the dialog is dismissed
        // either way.
        try {
            printManager.print("Document", new PdfPrintAdapter(owner.adapter.context, currentPdfPath),
                    pb.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }
}
