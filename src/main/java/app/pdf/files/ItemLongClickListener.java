/*
 * Handles a long press on a file row: it opens an options dialog, highlights the row, and wires
 * the dialog's share and print entries and its dismiss callback to listeners that are given this
 * object. Those listeners reach the adapter, the holder and the row through its public fields, and
 * the dismiss listener clears the highlight however the dialog closes.
 */
package app.pdf.files;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garnovan.pdfreader.R;

public class ItemLongClickListener implements View.OnLongClickListener {

    /**
     * Share and print read the row's current adapter position from this holder when they are
     * tapped.
     */
    public final FileListAdapter.FileViewHolder holder;
    public final FileListAdapter adapter;
    public final View itemView;

    public ItemLongClickListener(FileListAdapter.FileViewHolder holder, FileListAdapter adapter, View itemView) {
        this.holder = holder;
        this.adapter = adapter;
        this.itemView = itemView;
    }

    @Override
    public boolean onLongClick(final View v) {

        Resources resources = adapter.context.getResources();
        final Resources.Theme theme = adapter.context.getTheme();
        // A new dialog is built on each long press, so the listeners set below belong to that
        // dialog only.
        final Dialog dialog = new Dialog(adapter.context);
        dialog.setContentView(R.layout.dialog_options);
        dialog.show();
        // highlight the pressed item while the options dialog is open
        itemView.setBackgroundColor(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                        resources.getColor(R.color.selected_item, theme)
                        : resources.getColor(R.color.selected_item));


        ConstraintLayout shareFile = dialog.findViewById(R.id.cl_shareFile);
        ConstraintLayout printFile = dialog.findViewById(R.id.cl_printFile);

        shareFile.setOnClickListener(new ShareClickListener(this, dialog));
        printFile.setOnClickListener(new PrintClickListener(this ,dialog));
        dialog.setOnDismissListener(new DialogDismissListener(this));

        // Returning true consumes the long press, so releasing the finger does not also click the
        // row and open the viewer behind the dialog.
        return true;
    }
}
