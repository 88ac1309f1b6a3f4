/*
 * Drives the main activity's navigation drawer, settings screen and about screen under
 * Robolectric, checking which fragment the main container shows after each tap. Each test starts
 * from emptied storage. tearDown destroys every launched activity and sets the default night mode
 * back to following the system, because that mode is static and one test here changes it. The
 * drawer's slide is advanced with animate, and fragment changes are read through TestApp.shown
 * after the main looper idles.
 */
package com.garnovan.pdfreader.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import app.about.AboutFragment;
import app.pdf.files.PdfListFragment;
import app.pdf.files.SettingsFragment;

import com.garnovan.pdfreader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsAboutTest {

    @Before
    public void setUp() throws Exception {
        TestApp.emptyStorage();
    }

    @After
    public void tearDown() {
        TestApp.closeAll();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Robolectric draws no frames, so the drawer's animation is pumped frame by frame. */
    private static void animate(MainActivity activity) {
        // Sixty 16 ms steps give the drawer close to a second of simulated time. Calling
        // computeScroll after each step lets the drawer advance its panel by the elapsed time, so
        // isDrawerOpen reflects the finished slide.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.drawerLayout.computeScroll();
        }
    }

    /**
     * Fires the drawer menu item as a tap would, and returns the fragment in the main container
     * once the looper has run the transaction.
     */
    private static Fragment navigate(MainActivity activity, int item) {
        activity.navigationView.getMenu().performIdentifierAction(item, 0);
        return TestApp.shown(activity);
    }

    @Test
    public void aTapOnTheToolbarsHeaderOpensTheDrawerAndASecondClosesIt() {
        MainActivity activity = TestApp.startWithStoragePermission();
        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);

        // The click goes to the header layout inside the list's toolbar, and the same view both
        // opens and closes the drawer.
        list.toolbar.findViewById(R.id.cl_toolbar).performClick();
        animate(activity);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        list.toolbar.findViewById(R.id.cl_toolbar).performClick();
        animate(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void theDrawersItemsShowSettingsAboutAndTheFilesAgain() {
        MainActivity activity = TestApp.startWithStoragePermission();
        TestApp.shown(activity);
        activity.drawerLayout.openDrawer(Gravity.START);
        animate(activity);

        // Picking an item must also close the drawer, which is checked once its slide has been
        // pumped.
        assertTrue(navigate(activity, R.id.nav_settings) instanceof SettingsFragment);
        animate(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertTrue(navigate(activity, R.id.nav_about) instanceof AboutFragment);
        // Back from About lands on Settings, so the About pick kept Settings on the back stack.
        activity.onBackPressed();
        assertTrue(TestApp.shown(activity) instanceof SettingsFragment);

        // Files brings back a list under the same "home" tag the activity starts with.
        Fragment files = navigate(activity, R.id.nav_files);
        assertTrue(files instanceof PdfListFragment);
        assertEquals("home", files.getTag());
    }

    @Test
    public void settingsShowTheStoredNightModeAndApplyANewChoice() {
        // commit writes synchronously, so the choice is stored before the activity starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_night_mode", "2").commit();
        ActivityController<MainActivity> controller = TestApp.launchWithStoragePermission();
        SettingsFragment settings = (SettingsFragment) navigate(controller.get(), R.id.nav_settings);
        ListPreference nightMode = settings.findPreference("pref_night_mode");
        // The stored "2" shows as Day. The stored values are the app's own and not AppCompat's
        // mode constants, as the later check shows: "1" applies MODE_NIGHT_YES.
        assertEquals("Day", nightMode.getSummary().toString());
        assertEquals("2", nightMode.getValue());

        nightMode.performClick();
        TestApp.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 of the dialog's list is the Night entry, whose value is "1".
        dialog.getListView().performItemClick(null, 1, 1);
        TestApp.idle();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("pref_night_mode", null));
        // The night-mode change makes AppCompat recreate the activity, so the settings fragment is
        // looked up again instead of reusing the old reference.
        settings = (SettingsFragment) TestApp.shown(controller.get());
        assertEquals("Night", settings.findPreference("pref_night_mode").getSummary().toString());
    }

    @Test
    public void theShowFilePathSwitchOffHidesTheFolderLine() throws Exception {
        // One file gives the list a single row whose folder line can be checked.
        TestApp.pdf(new File(TestApp.publicFolder(Environment.DIRECTORY_DOCUMENTS), "a.pdf"), 1, 0);
        MainActivity activity = TestApp.startWithStoragePermission();
        SettingsFragment settings = (SettingsFragment) navigate(activity, R.id.nav_settings);

        SwitchPreferenceCompat showPath = settings.findPreference("pref_show_file_path");
        // The switch starts on when nothing is stored for it.
        assertTrue(showPath.isChecked());
        showPath.performClick();
        // Back returns to the list, which must honour the new setting when it is shown again.
        activity.onBackPressed();

        PdfListFragment list = (PdfListFragment) TestApp.shown(activity);
        assertEquals(List.of("(gone)"), TestApp.column(list.recyclerView, R.id.textViewPdfPath));
    }

    @Test
    public void theStoredNightModeIsAppliedAtStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_night_mode", "1").commit();
        // Launched without any permission, since only the night mode applied at start is checked.
        TestApp.launch();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void aboutShowsThePrivacyPolicyTab() {
        MainActivity activity = TestApp.startWithStoragePermission();
        AboutFragment about = (AboutFragment) navigate(activity, R.id.nav_about);

        // The about screen has exactly one tab, and the page at the pager's current item shows the
        // privacy text from resources.
        assertEquals(1, about.tabLayout.getTabCount());
        assertEquals("Privacy policy", about.tabLayout.getTabAt(0).getText().toString());
        Fragment page = about.adapter.getItem(about.viewPager.getCurrentItem());
        assertEquals(activity.getString(R.string.privacy_policy_about),
                ((TextView) page.getView().findViewById(R.id.textViewprivacyPolicyAbout)).getText().toString());
    }
}
