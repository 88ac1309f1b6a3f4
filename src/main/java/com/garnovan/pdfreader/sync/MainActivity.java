package com.garnovan.pdfreader.sync;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import app.drawer.NavDrawerToggleListener;
import app.pdf.files.PdfFilesFragment;

import b.b.c.c_2;
import b.b.c.l;
import b.b.c.n;
import b.l.b.r;
import b.q.j;

import com.google.android.material.navigation.NavigationView;
import com.garnovan.pdfreader.R;

import java.util.ArrayList;
import java.util.Objects;

public class MainActivity extends l implements NavigationView.OnNavigationItemSelectedListener {

    public NavigationView navigationView;

    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerId);
        navigationView = findViewById(R.id.navigationId);
        navigationView.setNavigationItemSelectedListener(this);

        //This is the home fragment.
        PdfFilesFragment homeFragment = new PdfFilesFragment();
        //creates a new transaction that adds the home fragment to the main container.
        r fragmentManager = m();
        b.l.b.a_2 transaction = new b.l.b.a_2(fragmentManager);
        // The fragment is added under the tag "home", so it can be looked up by that tag later.
        transaction.f(R.id.main_container, homeFragment, "home");
        transaction.i();

        // Retrieve the saved value from the preferences
        String modePref = j.a(this).getString(getString(R.string.pref_night_mode), "0");

        // Set the default night mode
        switch (modePref) {
            case "0":
                n.y(-1); // follow system
                break;
            case "1":
                n.y(2); // night
                break;
            case "2":
                n.y(1); // day
                break;

        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        return false;
    }


    public void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            q().z(toolbar);

            c_2 drawerToggle = new c_2(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClosed);

            // Registers the toggle as a drawer listener
            Objects.requireNonNull(drawerLayout);
            // The listener list may not exist yet, so it is created before the toggle is added.
            if (drawerLayout.u == null) {
                drawerLayout.u = new ArrayList<>();
            }
            drawerLayout.u.add(drawerToggle);

            // This syncs the toggle's slide offset with the drawer, 1 when the start drawer is
            // open and 0 when closed.
            drawerToggle.f((drawerToggle.b.n(Gravity.START) ? 1.0F : 0.0F));

            if (drawerToggle.e) {

                drawerToggle.e(drawerToggle.c, (drawerToggle.b.n(Gravity.START) ? drawerToggle.g : drawerToggle.f));
            }

            // Both checks read the same flag, and the second clears it, so the second branch runs
            // at most once per toggle.
            if (drawerToggle.e) {

                drawerToggle.e(drawerToggle.d, 0);
                drawerToggle.e = false;
            }


            if (r() != null) {
                r().p("");
                r().m(false);
                r().n(false);
            }

            // The listener is set again on a fresh lookup of the same view id that onCreate
            // already used.
            NavigationView navigationView = findViewById(R.id.navigationId);
            navigationView.setNavigationItemSelectedListener(this);
            // Listener for the toolbar
            ConstraintLayout headerOnMainPage = toolbar.findViewById(R.id.cl_toolbar);
            // Taps on the toolbar's layout are handed to the drawer toggle listener.
            headerOnMainPage.setOnClickListener(new NavDrawerToggleListener(this));

        }
    }

}
