/*
 * Displays a PDF one page at a time, with previous and next buttons, a page counter, and drag and
 * pinch-zoom on the page image. The PDF comes from a file path or a content Uri in the arguments.
 * onViewCreated opens a file descriptor, builds a PdfRenderer on it through openRenderer, then
 * calls showPage, which renders the page into a screen-sized bitmap and updates the buttons and
 * counter. The touch listener moves a shared Matrix in a drag mode or a pinch mode, and
 * MatrixLimits clamps it after each event. The open page index survives recreation through saved
 * state, and onDestroy closes the page, renderer and descriptor.
 */
package app.pdfviewer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.garnovan.pdfreader.R;
import com.garnovan.pdfreader.sync.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PdfViewerFragment extends Fragment {

    /**
     * Zero-based page shown when no saved index exists.
     */
    public static final int DEFAULT_PAGE = 0;
    /**
     * Size of the current drawable's bounds; refreshed on each touch and used by MatrixLimits as
     * the pan range.
     */
    public int imageWidth, imageHeight;
    public ImageView pageImage;
    public Toolbar toolbar;
    public PdfRenderer renderer;
    /**
     * The one page held open from renderer; it stays null until showPage succeeds, and
     * PageNavListener does nothing while it is null.
     */
    public PdfRenderer.Page currentPage;
    public ParcelFileDescriptor fileDescriptor;
    public ImageButton previousButton, nextButton;
    public TextView pageCounter;


    /**
     * matrix is the live image transform; savedMatrix holds it as it was when the current gesture
     * began, and each MOVE rebuilds matrix from it so changes do not pile up across events.
     */
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a pinch zoom.
     */
    public int touchMode = 0;
    /**
     * lastTouch is the drag start point, midPoint the pinch centre, and initialSpacing the finger
     * distance when the pinch began.
     */
    public PointF lastTouch = new PointF();
    public PointF midPoint = new PointF();
    public float initialSpacing = 1f;

    public PdfViewerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf_renderer, container, false);
        toolbar = view.findViewById(R.id.toolbarIdPdfRendererFrag);
        ((MainActivity) getContext()).setupToolbar(toolbar);

        ImageView imageView = view.findViewById(R.id.navdrawer_iconId);
        imageView.setVisibility(view.GONE);

        ImageButton imageButton = view.findViewById(R.id.imageButtonBackNavigateToolbar);
        TextView title = view.findViewById(R.id.textViewPdfTitleToolbar);
        pageCounter = view.findViewById(R.id.textViewPDfPagesNumber);
        imageButton.setVisibility(view.VISIBLE);
        title.setVisibility(view.GONE);
        pageCounter.setVisibility(view.VISIBLE);

        // The toolbar back button hands off to the activity's own back handling.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               requireActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no arguments fileDescriptor stays null, so openRenderer creates no renderer and
        // showPage shows nothing.
        if (getArguments() != null){
            // The "open" flag decides how "path" is read: false means a file system path, true
            // means a content Uri string. A FileNotFoundException in either branch is printed and
            // leaves fileDescriptor null.
            if (!getArguments().getBoolean("open", false)){
                String path = getArguments().getString("path", null);
                File file = new File(path);
                try{
                    // Open the file read-only.
                    fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (FileNotFoundException e) { e.printStackTrace(); }
            }
            // Otherwise the path is a content Uri.
            else {
                String path = getArguments().getString("path", null);
                try {
                    fileDescriptor = getContext().getContentResolver()
                            .openFileDescriptor(Uri.parse(path), "r");
                } catch (FileNotFoundException e) {e.printStackTrace(); }
            }
        }
        pageImage = view.findViewById(R.id.image);
        previousButton = view.findViewById(R.id.previous);
        nextButton = view.findViewById(R.id.next);
        // Both listeners step one page from currentPage; only the sign of the delta is used.
        previousButton.setOnClickListener(new PageNavListener(this, -1));
        nextButton .setOnClickListener(new PageNavListener(this, +1));

        pageImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                ImageView imageView = (ImageView) v;
                // With no page shown there is nothing to move.
                if (null == imageView.getDrawable()) {
                    // Returning false declines the gesture, so its later events are not delivered
                    // to this listener.
                    return false;
                }
                // Bounds are read again on every event because showPage can replace the bitmap.
                Rect imageBounds = imageView.getDrawable().getBounds();
                imageWidth = imageBounds.right - imageBounds.left;
                imageHeight = imageBounds.bottom - imageBounds.top;
                // Builds a text description of the event: the action name, the value shifted out
                // of the action for pointer events, then each pointer's id and integer position,
                // such as #0(pid 0)=120,340.
                String[] eventNames = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
                StringBuilder builder = new StringBuilder();
                int action = ev.getAction();
                int actionCode = action & MotionEvent.ACTION_MASK;
                builder.append("event ACTION_").append(eventNames[actionCode]);
                if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                    builder.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT).append(")");
                }
                builder.append("[");
                for (int i = 0; i < ev.getPointerCount(); i++) {
                    builder.append("#").append(i).append("(pid ").append(ev.getPointerId(i));
                    builder.append(")=").append((int) ev.getX(i)).append(",").append((int) ev.getY(i));
                    if (i + 1 < ev.getPointerCount()) {
                        builder.append(";");
                    }
                }
                builder.append("]");

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Snapshot of the transform and touch point at the start; MOVE measures
                        // the drag from here.
                        savedMatrix.set(matrix);
                        lastTouch.set(ev.getX(), ev.getY());
                        touchMode = 1; // TOUCH DRAG
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger starts a pinch only when the two fingers are more than
                        // 10 pixels apart. This also keeps the later division by initialSpacing
                        // away from tiny values.
                        initialSpacing = spacing(ev);
                        if (initialSpacing > 10) { // IF THERE IS A SPACE, THEN CALCULATE
                            savedMatrix.set(matrix);
                            float x = ev.getX(0) + ev.getX(1);
                            float y = ev.getY(0) + ev.getY(1);
                            // SPACE MIDPOINT (THE CENTER WHERE THE PINCH WILL ZOOM)
                            midPoint.set(x / 2, y / 2);
                            touchMode = 2; // PINCH-ZOOM
                        }
                        break;

                    // WHEN THE PRESSURE IS GONE
                    case MotionEvent.ACTION_UP:

                    // WHEN A SECOND FINGER IS LIFTED
                    case MotionEvent.ACTION_POINTER_UP:
                        // ACTION_UP falls through to here, so lifting any finger ends the gesture.
                        // A finger still left down does nothing until a new DOWN starts a drag.
                        touchMode = 0;
                        break;

                    // MOVE
                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            // IF THERE HAS BEEN A CHANGE IN MOVE, THEN:
                            matrix.set(savedMatrix);
                            // The offset is measured from the gesture start and applied to
                            // savedMatrix; a start at (100,200) and a move to (130,180) translate
                            // by (30,-20).
                            matrix.postTranslate(ev.getX() - lastTouch.x, ev.getY() - lastTouch.y);
                        } else if (touchMode == 2) {
                            // WHEN PINCH ZOOMING - THE SCROLL
                            float n = spacing(ev);
                            if (n > 10f) {
                                matrix.set(savedMatrix);
                                // Scale is the current finger distance over the starting one,
                                // applied around the pinch midpoint; for example, 150 / 100 gives
                                // 1.5.
                                float scale = n / initialSpacing;
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }
                        break;
                }

                // BECOMES THE LIMITS
                MatrixLimits(matrix);
                // The clamped matrix is applied on every handled event, DOWN and UP included.
                imageView.setImageMatrix(matrix);
                return true;
            }
        });


        // The page restored from saved state, or DEFAULT_PAGE when there is none.
        int current_page = DEFAULT_PAGE;
        // If there is a savedInstanceState (screen orientations, etc.), we restore the page number.
        if (null != savedInstanceState) {
            current_page = savedInstanceState.getInt("current_page", DEFAULT_PAGE);
        }

        try {
            requireActivity();
            // An IOException, which PdfRenderer raises for content it cannot read, finishes the
            // whole activity rather than only this screen.
            openRenderer();
        } catch (IOException e) {
            e.printStackTrace();
            // Close the screen.
           requireActivity().finish();
           return;
        }
        // Display the current PDF page.
        showPage(current_page);
    }


    /**
     * Clamps the matrix so zoom stays between 1 and 3 and the image edge cannot be pulled inside
     * the view. Scale is clamped and written back first. Then each axis's translation is held in
     * [-size*(scale-1), 0], since maxTrans works out to minTrans plus the same amount. For a
     * 1000-pixel-wide image at scale 2, transX stays between -1000 and 0; at scale 1 both limits
     * are 0, so an unzoomed image cannot be dragged.
     */
    private void MatrixLimits(Matrix matrix) {
        float[] MatrixValues = new float[9];

        matrix.getValues(MatrixValues);
        float transX = MatrixValues[Matrix.MTRANS_X];
        float transY = MatrixValues[Matrix.MTRANS_Y];
        float scaleX = MatrixValues[Matrix.MSCALE_X];
        float scaleY = MatrixValues[Matrix.MSCALE_Y];
        int width = imageWidth;
        int height = imageHeight;

        // IF THE MATRIX IS LARGER THAN LIMITS ( 3 = 3 times larger - change the size here )
        if (scaleX > 3) scaleX = 3;
        else if (scaleX < 1) scaleX = 1;
        if (scaleY > 3) scaleY = 3;
        else if (scaleY < 1) scaleY = 1;
        MatrixValues[Matrix.MSCALE_X] = scaleX;
        MatrixValues[Matrix.MSCALE_Y] = scaleY;
        matrix.setValues(MatrixValues);
        // Values are read back after setValues so the translation limits use the clamped scale.
        matrix.getValues(MatrixValues);
        transX = MatrixValues[Matrix.MTRANS_X];
        transY = MatrixValues[Matrix.MTRANS_Y];
        scaleX = MatrixValues[Matrix.MSCALE_X];
        scaleY = MatrixValues[Matrix.MSCALE_Y];



        // TRANSLATION LIMITS
        float minTransX;
        float minTransY;
        float maxTransX;
        float maxTransY;
        minTransX = (-width - 0 + 0) * (scaleX - 1);
        minTransY = ( -height - 0 + 0) * (scaleY - 1);
        maxTransX = (width - 0 - 0) * (scaleX - 1) + minTransX;
        maxTransY =  (height - 0 - 0) * (scaleY - 1) + minTransY;

        // IF MATRIX IS OUTSIDE LIMITS - SET MATRIX INSIDE LIMITS
        if (transX > maxTransX) transX = maxTransX;
        if (transX < minTransX) transX = minTransX;
        if (transY > maxTransY) transY = maxTransY;
        if (transY < minTransY) transY =  minTransY;

        // WRITE BACK THE LIMITED MATRIX
        MatrixValues[Matrix.MTRANS_X] = transX;
        MatrixValues[Matrix.MTRANS_Y] = transY;
        matrix.setValues(MatrixValues);
    }

    /**
     * Distance between the first two pointers, used for pinch zoom.
     * @param event MotionEvent
     * @return float
     */
    public static float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; for example, (0,0) and (30,40) give 50. The
        // event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Opens the PdfRenderer for the file descriptor, if there is one.
     */
    public final void openRenderer() throws IOException {
        if (null != fileDescriptor) {
            // renderer stays null when no descriptor was opened, and showPage checks for that.
            renderer = new PdfRenderer(fileDescriptor);
        }
    }

    /**
     * Renders the requested page into the image view.
     * @param index Zero-based page number; nothing happens if it is not less than PdfRenderer.getPageCount().
     */
    public final void showPage(int index) {
        // Without a renderer nothing is shown; indexes at or past the page count are ignored, so
        // the next button cannot step off the end.
        if (null == renderer || renderer.getPageCount() <= index) {
            return;
        }

        // PdfRenderer allows only one open page at a time, so the previous page is closed before
        // openPage.
        if (null != currentPage) {
            currentPage.close();
        }

        // open the requested page.
        currentPage = renderer.openPage(index);

        // The bitmap matches the display size in pixels, not the page's own size.
        DisplayMetrics metrics = new DisplayMetrics();
        ((AppCompatActivity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        // Create a screen-sized bitmap and render the page into it.
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);

        // With a null clip and null transform, the page is scaled to cover the whole bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        pageImage.setImageBitmap(bitmap);
        int currentIndex = currentPage.getIndex();
        int pageCount = renderer.getPageCount();
        // Previous is disabled on the first page and next on the last. The counter is one-based,
        // so index 2 of 10 pages reads "3 / 10".
        previousButton.setEnabled(0 != currentIndex);
        nextButton.setEnabled(currentIndex + 1 < pageCount);
        pageCounter.setText((currentIndex +1 ) + " / " + pageCount);
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Only a page that is shown is saved; otherwise onViewCreated falls back to DEFAULT_PAGE.
        if (null != currentPage) {
            bundle.putInt("current_page", currentPage.getIndex());
        }
    }

    @Override
    public void onDestroy() {
        // Closed in dependency order: the page before the renderer that opened it, then the
        // descriptor the renderer reads. An IOException is printed, and super.onDestroy still
        // runs.
        try {
            if (null != currentPage) {
                currentPage.close();
            }
            if (null != renderer) {
                renderer.close();
            }
            if (null != fileDescriptor) {
                fileDescriptor.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
