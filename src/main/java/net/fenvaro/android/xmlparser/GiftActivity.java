package net.fenvaro.android.xmlparser;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import power.hd.videoplayer.R;

import unnamed.AppUtils;

/**
 * The recommended (gift) apps screen. The list comes from the promotion server, which is not here,
 * so the screen shows that there are no apps; opening it counts as having looked at the gifts.
 */
public class GiftActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_app_recommend);
        TextView empty = new TextView(this);
        empty.setText(R.string.gift_empty);
        setContentView(empty);
        AppUtils.setGiftClicked(this);
    }
}
