/*
 * Shows an error overlay with a message and one button for network-backed sources, driven by the
 * current network type value or by a playback error. updateErrorState turns a network type into
 * overlay text, a button label and an errorState, and setErrorVisible is the one place that shows
 * or hides the overlay and publishes "show_error" to the shared state store. savedPosition is
 * tracked from player events and passed as "current_position" to requestRetry or requestResume, so
 * playback picks up at that point. messageText and retryButton are assigned in bindViews and are
 * used by every path that changes the overlay.
 */
package app.player;

import app.ui.PrefsStore;

import bundle.BundleFactory;

import cover.BaseCover;

import settings.AppSettings;

import theme.ColorUtil;

import util.NetworkUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.fenvaro.hdvideoplayer4.R;

/**
 * Error overlay for network resources, shown depending on the network state
 * or after a playback error, with a button to retry or continue.
 */
public class NetworkErrorView extends BaseCover implements View.OnClickListener {

    private TextView messageText;
    private AppCompatButton retryButton;
    /**
     * Set from "current_position" on player event -65536 and reset to 0 on event -2; it is sent
     * with every retry or resume request.
     */
    private int savedPosition;
    /**
     * Mirrors whether the overlay is visible; only setErrorVisible writes it.
     */
    private boolean errorShown;
    /**
     * errorState takes one of these values and decides what a button press does: network lost
     * leads to a retry, load failed or unknown leads to a resume, and idle does nothing.
     */
    private final int stateIdle = 0;
    private final int stateNetworkLost = 1;
    private final int stateLoadFailed = 2;
    private final int stateUnknown = 3;

    private int errorState = stateIdle;

    public NetworkErrorView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.cover_error, null);
    }

    @Override
    public int getCoverLevel() {
        return levelLow(0);
    }

    /**
     * Hiding also resets errorState to idle, so a later button press does nothing until another
     * error sets a state. Showing sends receiver event 1015.
     */
    private void setErrorVisible(boolean shown) {
        errorShown = shown;
        setCoverVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            errorState = stateIdle;
        } else {
            notifyReceiverEvent(1015, null);
        }
        getStateStore().putBoolean("show_error",shown);
    }

    /**
     * Always hides when the store says the source is not a network resource. A negative type shows
     * a retry prompt. A type of 1 only hides an overlay that is already shown. A type of 5 and any
     * other type each show their own warning with a continue button.
     */
    private void updateErrorState(int networkType) {
        if(!getStateStore().getBoolean("is_network_resource")){
            setErrorVisible(false);
            return;
        }

        if (networkType < 0) {
            errorState = stateNetworkLost;
            messageText.setText(R.string.error_no_network);
            retryButton.setText(R.string.action_retry);
            setErrorVisible(true);
        } else if (networkType == 1) {
            if (errorShown) {
                setErrorVisible(false);
            }
        } else if (networkType == 5) {
            errorState = stateLoadFailed;
            messageText.setText(R.string.warning_network_type_5);
            retryButton.setText(R.string.action_continue);
            setErrorVisible(true);
        } else {
            errorState = stateLoadFailed;
            messageText.setText(R.string.warning_network_other);
            retryButton.setText(R.string.action_continue);
            setErrorVisible(true);
        }
    }

    @Override
    protected void onBind() {
        super.onBind();
        // Checks the network right away on bind, so an offline start shows the overlay without
        // waiting for a state change.
        updateErrorState(NetworkUtils.getNetworkState(getContext()));
    }

    @Override
    public void onErrorEvent(int what, Bundle extras) {
        // Set even when the overlay is already visible, so a shown network-lost message keeps its
        // text but its button then resumes instead of retrying.
        errorState = stateUnknown;
        if (!errorShown) {
            messageText.setText(R.string.error_playback);
            retryButton.setText(R.string.action_retry);
            setErrorVisible(true);
        }
    }

    @Override
    public void onReceiverEvent(int what, Bundle extras) {

    }

    @Override
    public void onPlayerEvent(int what, Bundle extras) {
        switch (what) {
            case -2:
                savedPosition = 0;
                break;
            case -65536:
                savedPosition = extras.getInt("current_position");
                break;
        }
    }

    @Override
    public void onStateChanged(String key, Object value) {
        super.onStateChanged(key, value);
        if ("network_state".equals(key)) {
            int networkType = (int) value;
            // errorShown is read before updateErrorState hides the overlay. With the two steps the
            // other way round, a type of 1 would never trigger the retry.
            if (networkType == 1 && errorShown) {
                Bundle options = BundleFactory.obtain();
                options.putInt("current_position", savedPosition);
                requestRetry(options);
            }
            updateErrorState(networkType);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.retry_button) {
            Bundle options = BundleFactory.obtain();
            options.putInt("current_position", savedPosition);
            // Hiding happens before the request, which also resets errorState to idle.
            if (errorState == stateNetworkLost) {
                setErrorVisible(false);
                requestRetry(options);
            } else if (errorState == stateLoadFailed || errorState == stateUnknown) {
                setErrorVisible(false);
                requestResume(options);
            }
        }
    }

    @Override
    public void bindViews() {
        super.bindViews();
        messageText = (TextView) findViewById(R.id.message_text);
        retryButton = (AppCompatButton) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // Uses the plain tint when no theme name is set or the "is_night" preference is true, and
        // the themed tint through ColorUtil otherwise.
        boolean isNightMode = (boolean) PrefsStore.getObject(getContext(), "is_night",false);
        int tintColor;
        if(TextUtils.isEmpty(AppSettings.getInstance().getThemeName()) || isNightMode){
            tintColor = ContextCompat.getColor(getContext(), R.color.button_tint);
        }else {
            tintColor = ColorUtil.getColor(getContext(), R.color.button_tint_themed);
        }
        retryButton.setSupportBackgroundTintList(ColorStateList.valueOf(tintColor));
    }
}
