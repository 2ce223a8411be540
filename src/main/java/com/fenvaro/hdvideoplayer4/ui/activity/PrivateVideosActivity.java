package com.fenvaro.hdvideoplayer4.ui.activity;

import android.os.Bundle;

import power.hd.videoplayer.R;

import unnamed.BaseActivity;

/**
 * Hosts the private videos' navigation graph: the PIN screen first, then the recovery e-mail or the
 * private list.
 */
public class PrivateVideosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_videos_gen1);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.nav_private_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean handleNavigateUp() {
        finish();
        return true;
    }
}
