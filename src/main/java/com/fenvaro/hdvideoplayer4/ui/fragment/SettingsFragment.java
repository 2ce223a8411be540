/*
 * Builds the settings screen from an XML preference resource, shows the stored orientation and
 * theme color in their preferences, and sends value changes and clicks to one shared change
 * listener and one shared click listener that branch on the preference key. Orientation, video
 * size and video format changes are stored by hand, and size and format also set the hosting
 * activity's result to OK. A restore-purchase click creates the billing manager if needed and
 * queries purchases. The purchase callback sets VIP status, shows a toast and posts the result on
 * the LiveData bus. The restoringPurchases flag ties the click to that callback, and color picks
 * come back from the ColorController dialog.
 */
package com.fenvaro.hdvideoplayer4.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import android.widget.Toast;

import com.fenvaro.hdvideoplayer4.ui.settings.LegalActivity;
import com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat;

import java.util.List;
import java.util.Set;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import power.hd.videoplayer.R;

import theme.ColorUtil;
import unnamed.AppUtils;
import androidx.preference.PreferenceManager;
import unnamed.BillingManager;
import app.ui.PrefsStore;
import model.Purchase;
import unnamed.ColorController;
import bus.LiveDataBus;

public class SettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener,  Preference.OnPreferenceClickListener, BillingManager.BillingUpdateListener{

    public static final  String TAG = "SettingsFragment";

    public ColorController colorController;
    public ColorPreferenceCompat colorThemePreference;
    public ListPreference orientationPreference, videoSizePreference;
    public MultiSelectListPreference videoFormatPreference;
    public BillingManager billingManager;
    /**
     * Set by a restore click and cleared only after the "not purchased" toast, so that toast
     * appears only when the user asked for a restore.
     */
    public boolean restoringPurchases;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The billing manager is created on the first restore click, so it is still null here if
        // the user never tapped restore.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preference_settings);

        colorThemePreference = findPreference("color_preference_select_theme");
        orientationPreference = findPreference("list_preference_screen_orientation");
        videoSizePreference = findPreference("list_preference_video_size");
        videoFormatPreference = findPreference("multi_list_preference_video_format");

        Preference privacyPreference = findPreference("preference_privacy_policy");
        Preference legalPreference = findPreference("preference_legal");
        Preference ratePreference = findPreference("preference_rate_for_us");
        Preference restorePurchasePreference = findPreference("preference_restore_purchase");

        // The fallback "0" means a value that was never saved shows the auto orientation summary.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        String orientation = prefs.getString("list_preference_screen_orientation", "0");
        orientationPreference.setValue(orientation);
        // The stored theme value is cast to int and passed to ColorUtil as a color resource, the
        // same way onColorChanged passes one; colorPrimaryDark is used when nothing is stored.
        colorThemePreference.setValue(ColorUtil.getColor(requireActivity(),
                (int) PrefsStore.getObject(requireActivity(), "theme_color_primary_dark",
                        R.color.colorPrimaryDark)));

        // Only "0", "1" and "2" have summaries; any other stored value keeps the summary defined
        // in the XML.
        if ("0".equals(orientation)) {
            orientationPreference.setSummary(getString(R.string.screen_orientation_auto));
        } else if ("1".equals(orientation)) {
            orientationPreference.setSummary(getString(R.string.screen_orientation_portrait));
        } else if ("2".equals(orientation)) {
            orientationPreference.setSummary(getString(R.string.screen_orientation_landscape));
        }

        colorController = new ColorController();
        colorController.setOnColorSelectedListener(this::onColorChanged);

        // Opens the color dialog through the activity's fragment manager, and does nothing while
        // the fragment is detached; returning false leaves the default click handling in place.
        colorThemePreference.setOnPreferenceClickListener(preference -> {
            if (getActivity() != null) {
                colorController.show(getActivity().getSupportFragmentManager(), ColorController.TAG);
            }
            return false;
        });

        orientationPreference.setOnPreferenceChangeListener(this);
        videoSizePreference.setOnPreferenceChangeListener(this);
        videoFormatPreference.setOnPreferenceChangeListener(this);
        restorePurchasePreference.setOnPreferenceClickListener(this);
        privacyPreference.setOnPreferenceClickListener(this);
        legalPreference.setOnPreferenceClickListener(this);
        ratePreference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false at the end stops the framework from applying the new value, so each case
        // stores it itself with setValue or setValues; a key with no case is left unchanged.
        switch (preference.getKey()) {
            case "list_preference_screen_orientation":
                if (newValue.equals("0")) {
                    orientationPreference.setSummary(getString(R.string.screen_orientation_auto));
                } else if (newValue.equals("1")) {
                    orientationPreference.setSummary(getString(R.string.screen_orientation_portrait));
                } else if (newValue.equals("2")) {
                    orientationPreference.setSummary(getString(R.string.screen_orientation_landscape));
                }
                orientationPreference.setValue((String) newValue);
                break;

            case "list_preference_video_size":
                videoSizePreference.setValue((String) newValue);
                // RESULT_OK tells the activity that launched settings that the video size or
                // format changed; an orientation change does not set it.
                requireActivity().setResult(Activity.RESULT_OK);
                break;

            case "multi_list_preference_video_format":
                // A MultiSelectListPreference reports its new value as a Set of strings, which
                // makes this cast hold.
                videoFormatPreference.setValues((Set<String>) newValue);
                requireActivity().setResult(Activity.RESULT_OK);
                break;
        }
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "preference_privacy_policy":
                startActivity(new Intent(getActivity(), PrivacyActivity.class));
                break;

            case "preference_legal":
                startActivity(new Intent(getActivity(), LegalActivity.class));
                break;

            case "preference_rate_for_us":
                AppUtils.rate(requireActivity());
                break;

            case "preference_restore_purchase":
                // The flag is set before the query so that the callback can tell a user-started
                // restore from other purchase updates.
                restoringPurchases = true;
                // One manager is kept across clicks and released in onDestroy.
                if (billingManager == null) {
                    billingManager = new BillingManager(requireActivity(), this);
                }

                Toast.makeText(requireContext(), R.string.purchases_restoring, Toast.LENGTH_SHORT).show();
                billingManager.queryPurchases();
                break;
        }
        return false;
    }

    // 0 selects the default primary color; other values are color resources.
    private void onColorChanged(int colorRes) {
        colorThemePreference.setValue(ColorUtil.getColor(requireActivity(),
                colorRes == 0 ? R.color.colorPrimary : colorRes));
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> records) {
        // A null list returns before the bus is posted, so subscribers keep the last purchase
        // state they received.
        if (records == null) {
            return;
        }

        boolean unlocked = false;
        for (Purchase record : records) {
            // One record with state 1 is enough to unlock, and the loop stops at the first match.
            if (record.getPurchaseState() == 1) {
                unlocked = true;
                break;
            }
        }

        if (unlocked) {
            AppUtils.setVip(requireContext(), true);
            if (!AppUtils.isPurchaseToastSuppressed(requireContext())) {
                Toast.makeText(requireContext(), R.string.purchases_resumed,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (restoringPurchases) {
            restoringPurchases = false;

            Toast.makeText(requireContext(), R.string.purchases_not_purchased,
                    Toast.LENGTH_SHORT).show();
        }

        // Notify purchase status changed.
        LiveDataBus.get().with("is_purchased", Boolean.class).setValue(unlocked);
    }

    /**
     * Billing errors are ignored: no toast is shown, and restoringPurchases stays as it was.
     */
    @Override
    public void onBillingError(String error, int code) {
    }
}
