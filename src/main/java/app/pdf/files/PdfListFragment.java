/*
 * Shows a searchable, sortable list of the PDFs found under the public Documents and Downloads
 * folders, and opens a picked document in the viewer. onCreateView finds the views and asks for
 * storage permission if needed. loadPdfFiles then walks both folders recursively, keeping only
 * files PdfRenderer can open, and showFiles hands the result to a new FileListAdapter. The files
 * field keeps the list on this instance, so a recreated view reuses it instead of rescanning. Menu
 * items filter, sort or launch the system document picker, whose result replaces this fragment
 * with PdfViewerFragment on the back stack.
 */
package app.pdf.files;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.DocumentRecord;
import app.pdfviewer.PdfViewerFragment;

import com.garnovan.pdfreader.R;
import com.garnovan.pdfreader.sync.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class PdfListFragment extends Fragment {
    public ProgressBar progressBar;
    public TextView fileCountText;
    public RecyclerView recyclerView;
    public FileListAdapter adapter;
    public Toolbar toolbar;
    /**
     * Replaced by a new list on each loadPdfFiles call, which also returns it, so after a scan it
     * is the same list object as files.
     */
    public ArrayList<DocumentRecord> scannedFiles;
    public static final int INITIAL_COUNT = 0;

    /**
     * Recursively walks root, adding one record to pdfs per openable file whose name ends in .pdf;
     * every other entry is descended into. listFiles returns null for plain files and unreadable
     * directories, which ends the recursion there. Matching is case-sensitive, so a file ending in
     * .PDF is treated as a directory and, listing nothing, adds nothing.
     */
    public final void collectDocumentPdfs(ArrayList<DocumentRecord> pdfs, File root) {

        File[] files = root.listFiles();

        if (files == null)
            return;

        for (File file : files) {

            if (file.getName().endsWith(".pdf")) {
                try {

                    // Opening a renderer skips files that cannot be read as PDF
                    PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                    // Closing the renderer closes its file descriptor too.
                    pdfRenderer.close();

                    DocumentRecord pdf = new DocumentRecord();
                    pdf.name = file.getName();
                    String path[] = file.getPath().split("/");
                    // folder is the parent directory's name: for
                    // /storage/emulated/0/Download/a.pdf the split ends in Download and a.pdf, so
                    // index length - 2 gives Download.
                    pdf.folder = path[path.length - 2];
                    pdf.path = file.getPath();
                    // Integer division rounds down, so 1500 bytes records as 1 and anything under
                    // 1024 bytes as 0.
                    pdf.sizeKb = file.length() / 1024;
                    pdf.lastModified = file.lastModified();

                    pdfs.add(pdf);

                } catch (Exception ex) {
                    // A file that fails to open, such as a damaged PDF, is logged and left out,
                    // and the walk goes on with the next entry.
                    ex.printStackTrace();
                }

            } else collectDocumentPdfs(pdfs, file);

        }

    }

    /**
     * Same walk and record layout as collectDocumentPdfs; loadPdfFiles runs it on the Downloads
     * root after that method has filled the list with Documents entries.
     */
    public final void collectDownloadPdfs(ArrayList<DocumentRecord> pdfs, File root) {

        File[] files = root.listFiles();

        if (files == null)
            return;

        for (File file : files) {

            if (file.getName().endsWith(".pdf")) {
                try {

                    // Opening a renderer skips files that cannot be read as PDF
                    PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                    // Closing the renderer closes its file descriptor too.
                    pdfRenderer.close();

                    DocumentRecord pdf = new DocumentRecord();
                    pdf.name = file.getName();
                    String path[] = file.getPath().split("/");
                    pdf.folder = path[path.length - 2];
                    pdf.path = file.getPath();
                    pdf.sizeKb = file.length() / 1024;
                    pdf.lastModified = file.lastModified();

                    pdfs.add(pdf);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else collectDownloadPdfs(pdfs, file);

        }

    }


    /**
     * Backs the adapter; it starts empty, and onCreateView scans only while it is still empty, so
     * a view rebuilt on the same instance reuses earlier results.
     */
    public ArrayList<DocumentRecord> files = new ArrayList<>();

    /**
     * Must run after onCreateView has found the views, since it writes to fileCountText, recyclerView and
     * progressBar.
     */
    public final void showFiles() {
        fileCountText.setVisibility(View.VISIBLE);
        // With the default locale, 12 records show as 12 Files.
        fileCountText.setText(String.format(Locale.getDefault(), "%d Files", files.size()));

        // A fresh adapter is built on each call, so a sort choice or filter applied to an earlier
        // adapter does not carry over.
        adapter = new FileListAdapter(files, getContext());

        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_pdf_list, container, false);

        // Enable this fragment's options menu
        setHasOptionsMenu(true);

        toolbar=view.findViewById(R.id.toolbarIdPdfListFrag);
        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException.
        if (getContext() != null)
            ((MainActivity) getContext()).setupToolbar(toolbar);

        TextView pageNumberTxt = view.findViewById(R.id.textViewPDfPagesNumber);
        // The page count label has no role on the list screen, so it is hidden.
        pageNumberTxt.setVisibility(View.GONE);

        progressBar = view.findViewById(R.id.progressBariId);

        fileCountText = view.findViewById(R.id.textViewNoOfFilesFound);

        recyclerView = view.findViewById(R.id.recyclerViewFilesListId);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());

        recyclerView.addItemDecoration(divider);

        // Scans only when files holds no records; otherwise the permission check and scan are
        // skipped and showFiles redisplays the kept list. An earlier scan that found nothing
        // leaves files empty, so the next view creation scans again.
        if (files.size() == 0) {

            // Without the permission the view is returned with the progress bar still showing;
            // loading resumes in onRequestPermissionsResult.
            if (!(getContext().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED)) {
                // The answer arrives in onRequestPermissionsResult
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                return view;
            }

            // The scan runs on the main thread, before the view is returned.
            files = loadPdfFiles();

        }

        showFiles();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.options_menu, menu);

        // The SearchView takes its searchable configuration from the host activity's component.
        SearchManager searchManager = (SearchManager) getContext().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.item1Search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        ImageView magImage = searchView.findViewById(R.id.search_button);
        magImage.setImageDrawable(requireActivity().getDrawable(R.drawable.icon_search));

        searchAutoComplete.setHint("Search...");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Relies on showFiles having set adapter; each text change refilters its list.
                adapter.getFilter().filter(s);
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item3OpenAFile) {

            Intent takeOrPickPdfIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            takeOrPickPdfIntent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted, so the picker also offers files that are not PDFs.
            takeOrPickPdfIntent.setType("*/*");

            takeOrPickPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takeOrPickPdfIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The picked document arrives in onActivityResult
            startActivityForResult(takeOrPickPdfIntent, 107);

        }

        if (item.getItemId() == R.id.item0SortByName) {
            // The sort keys title, size, date and path are passed as strings to
            // FileListAdapter.sortBy, and the checked state marks the current choice.
            adapter.sortBy("title");
            adapter.notifyDataSetChanged();
            item.setChecked(true);

        }
        if (item.getItemId() == R.id.item1SortBySize) {
            adapter.sortBy("size");
            adapter.notifyDataSetChanged();
            item.setChecked(true);
        }

        if (item.getItemId() == R.id.item2SortByDate) {
            adapter.sortBy("date");
            adapter.notifyDataSetChanged();
            item.setChecked(true);
        }

        if (item.getItemId() == R.id.item3SortByPath) {
            adapter.sortBy("path");
            adapter.notifyDataSetChanged();
            item.setChecked(true);

        }

        // Returning false in every case lets other menu handlers see the selection too.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 107 must match the request code used when launching the picker in onOptionsItemSelected.
        if (requestCode == 107) {
            // resultCode is not read; the open goes ahead only when the result carries a URI,
            // which a dismissed picker does not supply.
            if (data != null && data.getData() != null) {

                PdfViewerFragment pdfViewerFragment = new PdfViewerFragment();
                Bundle args = new Bundle();

                args.putBoolean("open", true);

                // The content URI is stored as its string form under the path key, with open set
                // to true and an empty title, for PdfViewerFragment to read.
                args.putString("path", String.valueOf(data.getData()));
                args.putString("title", "");
                pdfViewerFragment.setArguments(args);

                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Enter and exit slide from the right; the pop animations are 0, so going back is
                // not animated.
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, 0, 0);
                transaction.replace(R.id.main_container, pdfViewerFragment, "render");
                // The back stack entry lets Back return to this list, whose files field still
                // holds the scan.
                transaction.addToBackStack(null);
                transaction.commit();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any answer to request 100 runs the scan and display; grantResults are not read.
        if (requestCode == 100) {

            files = loadPdfFiles();
            showFiles();

        }
    }

    /**
     * Returns a new list with Documents entries first, then Downloads entries, each in the order
     * listFiles gives, which is not sorted.
     */
    public final ArrayList<DocumentRecord> loadPdfFiles() {
        scannedFiles = new ArrayList<>();

        File documentsRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File downloadsRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        collectDocumentPdfs(scannedFiles, documentsRoot);
        collectDownloadPdfs(scannedFiles, downloadsRoot);

        return scannedFiles;
    }


}
