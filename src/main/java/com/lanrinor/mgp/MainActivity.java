/*
 * Hosts the app's screens in one container: onCreate shows the home fragment on a fresh start, and
 * each options-menu choice replaces whatever fragment sits in content_main, except the info entry,
 * which starts SettingsActivity instead. setActionBarTitle renames the toolbar that onCreate
 * installs.
 */
package com.lanrinor.mgp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The start: opens on the home screen; the options menu swaps in each other screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Only on a fresh start; after recreation the fragment manager restores the shown fragment
        // itself, and calling show here would replace it with a new home screen.
        if (savedInstanceState == null) {
            show(new MainFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            show(new MainFragment());
        } else if (id == R.id.nav_calendar) {
            show(new CalendarFragment());
        } else if (id == R.id.nav_gp) {
            show(new GpFragment());
        } else if (id == R.id.nav_live) {
            show(new LiveFragment());
        } else if (id == R.id.nav_standing) {
            show(new StandingFragment());
        } else if (id == R.id.nav_info) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Items this menu does not handle go to the default handling, which also decides the
            // result.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * replace, not add, so content_main holds one fragment at a time; commit schedules the swap on
     * the main thread rather than running it before show returns.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment).commit();
    }

    /**
     * Depends on setSupportActionBar in onCreate; before that, getSupportActionBar returns null.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
}
