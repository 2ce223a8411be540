/*
 * Puts a toolbar with an up arrow over a SettingsFragment and closes when that arrow is tapped.
 */
package com.fenvaro.hdvideoplayer4.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.fenvaro.hdvideoplayer4.ui.fragment.SettingsFragment;

import power.hd.videoplayer.R;

import unnamed.BaseActivity;

/**
 * Hosts the settings list. The list sets RESULT_OK when a scan setting changes, which the home screen
 * (request 17) answers with a rescan.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_gen1);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.nav_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs only on first creation, because after a configuration change the fragment manager
        // restores the SettingsFragment itself, and replacing it again would build a second
        // instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_settings, new SettingsFragment(), SettingsFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home. Finishing returns to the caller
        // with whatever result the settings list set.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
