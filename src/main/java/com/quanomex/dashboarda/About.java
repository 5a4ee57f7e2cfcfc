/*
 * Shows the about screen. The toolbar gets the about title and an Up arrow, and the version line
 * is filled from the package manager's record of this installed app.
 */
package com.quanomex.dashboarda;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * About screen: app name, installed version and a short description. Up returns to the drawer.
 */
public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.strAbout));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        try {
            // The lookup uses the app's own package name. If it throws, txtVersion keeps whatever
            // text the layout gives it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            txtVersion.setText(getString(R.string.strVersion, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate. Every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
