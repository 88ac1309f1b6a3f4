package com.garnovan.pdfreader.sync;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.about.AboutFragment;
import app.drawer.NavDrawerToggleListener;
import app.pdf.files.PdfListFragment;
import app.pdf.files.SettingsFragment;

import com.google.android.material.navigation.NavigationView;
import com.garnovan.pdfreader.R;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public NavigationView navigationView;

    public DrawerLayout drawerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerId);
        navigationView = findViewById(R.id.navigationId);
        navigationView.setNavigationItemSelectedListener(this);

        // A recreated activity keeps the fragments that its FragmentManager restored.
        if (savedInstanceState == null) {
            //This is the home fragment.
            PdfListFragment homeFragment = new PdfListFragment();
            //creates a new transaction that adds the home fragment to the main container.
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The fragment is added under the tag "home", so it can be looked up by that tag later.
            transaction.replace(R.id.main_container, homeFragment, "home");
            transaction.commit();
        }

        // Retrieve the saved value from the preferences
        String modePref = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_night_mode), "0");

        // Set the default night mode
        switch (modePref) {
            case "0":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;

        }

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (menuItem.getItemId() == R.id.nav_files) {
            // The list tagged "home" lies under every screen on the back stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentManager.beginTransaction().replace(R.id.main_container, menuItem.getItemId() == R.id.nav_settings
                    ? new SettingsFragment() : new AboutFragment()).addToBackStack(null).commit();
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    public void setupToolbar(@Nullable Toolbar toolbar) {
        if (toolbar != null) {
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);

            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClosed);

            // Registers the toggle as a drawer listener
            Objects.requireNonNull(drawerLayout);
            drawerLayout.addDrawerListener(drawerToggle);

            // This syncs the toggle's slide offset with the drawer, 1 when the start drawer is
            // open and 0 when closed.
            drawerToggle.syncState();

            // The toggle's own indicator is turned off; the toolbar's header opens the drawer.
            drawerToggle.setDrawerIndicatorEnabled(false);


            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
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
