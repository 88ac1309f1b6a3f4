/*
 * Backs a RecyclerView of PDF records: each row shows name, folder, size and date, a tap replaces
 * the main container with a PdfViewerFragment for that record, and a long press hands off to
 * ItemLongClickListener for the share and print dialog. The adapter keeps two lists: items is what
 * the rows show and what sortBy and the click handlers index into, while allItems is a copy of the
 * starting list that the filter always searches. After a filter runs, items is a new list, so a
 * later sort orders only the filtered rows.
 */
package app.pdf.files;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DocumentRecord;
import app.pdfviewer.PdfViewerFragment;

import com.garnovan.pdfreader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> implements Filterable {

    /**
     * Rows as shown, in order; publishResults replaces this list and sortBy reorders it in place.
     * Positions read from the view holders index into it.
     */
    public ArrayList<DocumentRecord> items;
    /**
     * Snapshot of the constructor's list; sortBy never reorders it, so filter results come back in
     * the starting order.
     */
    public final ArrayList<DocumentRecord> allItems;
    /**
     * The tap handler casts this to AppCompatActivity, so the adapter needs an activity context of
     * that type.
     */
    public Context context;

    public class FileViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, pathView, sizeView, dateView;

        public FileViewHolder(final View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.textViewPdfTitle);
            pathView = itemView.findViewById(R.id.textViewPdfPath);
            sizeView = itemView.findViewById(R.id.textViewSize);
            dateView = itemView.findViewById(R.id.textViewDate);

            // The show-file-path preference, default true, is read once per holder, so holders
            // already created keep their path visibility until new ones are inflated.
            if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.pref_show_file_path),true)){
                pathView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is read at click time so a recycled holder opens whichever record it
                    // currently shows.
                    String path = items.get(getAdapterPosition()).path;
                    String name = items.get(getAdapterPosition()).name;


                    Fragment fragment = new PdfViewerFragment();
                    Bundle bundle = new Bundle();
                    // The record's full path goes under "path" and its file name under "title"; the
                    // viewer opens the file at "path".
                    bundle.putBoolean("open",false);
                    bundle.putString("path",path);
                    bundle.putString("title",name);
                    fragment.setArguments(bundle);
                    FragmentManager fragmentManager =((AppCompatActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // enter/exit animations, no pop animations
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, 0, 0);
                    // Replacing under the tag "render" and adding to the back stack means Back
                    // pops the viewer and brings the list back.
                    fragmentTransaction.replace(R.id.main_container,fragment,"render");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            });



            // Each holder gets its own long-click listener, which reads the holder's position at
            // press time, as the tap handler does.
            itemView.setOnLongClickListener(new ItemLongClickListener(this, FileListAdapter.this, itemView));
        }
    }

    public FileListAdapter(ArrayList<DocumentRecord> items, Context context) {
        this.items = items;
        // items keeps the caller's list itself, so sortBy reorders the caller's list too, while
        // allItems is a separate copy.
        this.allItems = new ArrayList<>(items);
        this.context = context;
    }


    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_pdf, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder fileViewHolder, int i) {
        // Rows show the file name as the title and the folder as the path, matching the title and
        // path sort keys below.
        fileViewHolder.titleView.setText(items.get(i).name);
        fileViewHolder.pathView.setText(items.get(i).folder);
        // The size is kept in KB: 2048 shows as "2 MB", 1500 as "1 MB" by integer division, 900 as
        // "900 KB".
        long sizeInKB = items.get(i).sizeKb;
        fileViewHolder.sizeView.setText(sizeInKB >= 1024 ? sizeInKB / 1024 + " MB" : sizeInKB + " KB");
        // The pattern gives a two-digit day, the month abbreviated in the default locale and a
        // four-digit year; a new formatter is built on each bind.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        // lastModified is formatted as an epoch-millisecond date in the device locale, the same
        // field the date sort uses.
        String currentDateTimeString = sdf.format(items.get(i).lastModified);
        fileViewHolder.dateView.setText(currentDateTimeString);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Keeps the rows whose file name holds the query, ignoring case, out of the full list the
     * adapter was given; an empty query brings every row back.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                // Case is folded with the default locale on both sides, so the query "Rep" matches
                // "annual_report.pdf".
                String wanted = query.toString().toLowerCase(Locale.getDefault());
                ArrayList<DocumentRecord> matches = new ArrayList<>();
                // The scan always starts from allItems, not items, so both narrowing and widening
                // the query work from the full set.
                for (DocumentRecord item : allItems) {
                    if (item.name.toLowerCase(Locale.getDefault()).contains(wanted)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // The matches list becomes items, so later sortBy calls and click positions refer
                // to the filtered rows.
                items = (ArrayList<DocumentRecord>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Sorts items in place, ascending, by a key matched without case: "title" by name, "size" by
     * KB, "date" by lastModified, "path" by folder; any other string leaves the order unchanged.
     * It does not notify the adapter, so the caller must refresh the list to show the new order.
     */
    public void sortBy(String sortby) {
        if (sortby.equalsIgnoreCase("title")) {
            Collections.sort(items, new Comparator<DocumentRecord>() {
                @Override
                public int compare(DocumentRecord o1, DocumentRecord o2) {
                    return o1.name.compareToIgnoreCase(o2.name);
                }
            });
        } else if (sortby.equalsIgnoreCase("size")) {
            Collections.sort(items, new Comparator<DocumentRecord>() {
                @Override
                public int compare(DocumentRecord o1, DocumentRecord o2) {
                    return (int) (o1.sizeKb - o2.sizeKb);
                }
            });
        } else if (sortby.equalsIgnoreCase("date")) {
            Collections.sort(items, new Comparator<DocumentRecord>() {
                @Override
                public int compare(DocumentRecord o1, DocumentRecord o2) {
                    return Long.compare(o1.lastModified, o2.lastModified);
                }
            });
        } else if (sortby.equalsIgnoreCase("path")) {
            Collections.sort(items, new Comparator<DocumentRecord>() {
                @Override
                public int compare(DocumentRecord o1, DocumentRecord o2) {
                    return o1.folder.compareToIgnoreCase(o2.folder);
                }
            });
        }
    }
}
