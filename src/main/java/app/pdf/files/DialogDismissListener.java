/*
 * Clears the row highlight when the long-press options dialog closes, whether it closes through
 * share, print or any other dismissal; it reaches the row and the context through the
 * ItemLongClickListener that opened the dialog.
 */
package app.pdf.files;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;

public class DialogDismissListener implements DialogInterface.OnDismissListener {

    public final ItemLongClickListener owner;

    public DialogDismissListener(ItemLongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The themed getColor overload exists only from API 23 (M), so older devices fall back to
        // the plain call.
        Resources resources = owner.adapter.context.getResources();
        Resources.Theme theme = owner.adapter.context.getTheme();
        // remove the highlight set on long click
        owner.itemView.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                resources.getColor(android.R.color.transparent, theme)
                : resources.getColor(android.R.color.transparent));
    }
}
