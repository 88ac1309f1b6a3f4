package app.drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garnovan.pdfreader.sync.MainActivity;

/**
 * Opens or closes the activity's drawer on click, depending on what drawerLayout.n reports.
 */
public final class NavDrawerToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public NavDrawerToggleListener(final MainActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        final MainActivity mainActivity = activity;
        boolean open = mainActivity.drawerLayout.n(8388611);
        DrawerLayout drawerLayout = mainActivity.drawerLayout;
        // If n reports false, s is called and the method returns; only otherwise is b called.
        if (!open) {
            drawerLayout.s(8388611);
            return;
        }
        drawerLayout.b(8388613);
    }
}
