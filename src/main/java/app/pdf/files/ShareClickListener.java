/*
 * Shares the long-pressed record's PDF with other apps through an ACTION_SEND intent, then closes
 * the options dialog.
 */
package app.pdf.files;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final ItemLongClickListener owner;

    public ShareClickListener(ItemLongClickListener owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Context context = owner.adapter.context;
        // The authority is the package name plus ".provider"; getUriForFile throws
        // IllegalArgumentException when no provider with that authority covers the file.
        String authority = owner.adapter.context.getApplicationContext().getPackageName()
                + ".provider";
        File file = new File(owner.adapter.items.get(owner.holder.getAdapterPosition()).path);
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A content URI gives no file access by itself; this read grant lets the receiving app
        // open the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        owner.adapter.context.startActivity(intent);
        dialog.dismiss();
    }
}
