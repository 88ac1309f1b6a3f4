/*
 * Checks the first screen after a launch with permission and empty storage. The main container
 * holds the list under the "home" tag, showing "0 Files". The list's toolbar acts as the
 * activity's support action bar: a title set through getSupportActionBar is read back from the
 * toolbar.
 */
package com.garnovan.pdfreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.pdf.files.PdfListFragment;

import com.garnovan.pdfreader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestApp.closeAll();
    }

    @Test
    public void startsOnTheFileListWithItsToolbarAsTheActionBar() throws Exception {
        TestApp.emptyStorage();
        MainActivity activity = TestApp.startWithStoragePermission();

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(home instanceof PdfListFragment);
        assertEquals("home", home.getTag());
        assertEquals("0 Files", ((TextView) home.getView().findViewById(R.id.textViewNoOfFilesFound)).getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbarIdPdfListFrag);
        activity.getSupportActionBar().setTitle("through the action bar");
        assertEquals("through the action bar", toolbar.getTitle().toString());
    }
}
