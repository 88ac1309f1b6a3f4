package app.drawer;

import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.garnovan.pdfreader.sync.MainActivity;

/**
 * Opens or closes the activity's drawer on click, depending on what drawerLayout.isDrawerOpen reports.
 */
public final class NavDrawerToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public NavDrawerToggleListener(final MainActivity activity) { this.activity = activity; }
    @Override
    public final void onClick(View view) {
        boolean open = activity.drawerLayout.isDrawerOpen(Gravity.START);
        DrawerLayout drawerLayout = activity.drawerLayout;
        // If isDrawerOpen reports false, openDrawer is called and the method returns; only otherwise is
        // closeDrawer called.
        if (!open) {
            drawerLayout.openDrawer(Gravity.START);
            return;
        }
        drawerLayout.closeDrawer(Gravity.START);
    }
}
