/*
 * Shows a rating dialog in which tapping one of five stars picks a face image and enables the
 * submit control. Submitting records a preference flag, and only the top rating sends the user to
 * the store. A second action emails feedback with device details to the address passed in. When a
 * gift list is available and a gift name was given, a gift card is bound once in onViewCreated,
 * and a lower star tap can reveal it with an animated transition. Arguments flow from showForGift
 * into onCreate, and the views are looked up in onViewCreated before any click handler can run.
 */
package app.promo.gift;

import anim.TransitionInterpolator;

import gifts.GiftImageLoader;
import gifts.GiftManager;

import store.StoreLauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.promotion.ads.widget.view.MarqueeButton;
import com.fenvaro.promotion.ads.widget.view.MarqueeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import net.fenvaro.android.xmlparser.gift.GiftTextHelper;
import net.fenvaro.promotionsdk.R;

import unnamed.AppListItem;

public class GiftFeedbackFragment extends DialogFragment implements View.OnClickListener {

    private static final String FRAGMENT_TAG;

    static {
        FRAGMENT_TAG = "U7.n";
    }

    /**
     * Each gift name gets its own tag, so an existing fragment under that tag is reused and a new
     * one is built only when none is found; one already shown stays as it is. A null giftName uses
     * the bare tag.
     */
    public static void showForGift(FragmentManager fragmentManager, String email, String giftName) {
        String tag;
        if (giftName == null) {
            tag = FRAGMENT_TAG;
        } else {
            // Example: giftName "com.x" gives FRAGMENT_TAG + "_com.x", so dialogs for different
            // gifts never share a tag.
            tag = FRAGMENT_TAG + "_" + giftName;
        }
        GiftFeedbackFragment fragment = (GiftFeedbackFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new GiftFeedbackFragment();
            Bundle bundle = new Bundle();
            bundle.putString("gift_name", giftName);
            bundle.putString("email", email);
            fragment.setArguments(bundle);
        } else if (fragment.isAdded()) {
            return;
        }
        fragment.attach(fragmentManager, tag);
    }

    /**
     * Adds the dialog through a plain transaction rather than show(); commit() is asynchronous, so
     * the view exists only after the manager runs the transaction.
     */
    public void attach(FragmentManager fragmentManager, String tag) {
        try {
            // Đặt cờ nội bộ của DialogFragment qua reflection trước khi thêm vào transaction
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            // These two flags put the fragment in the state show() would leave it in, so a later
            // dismiss() takes effect.
            field.set(this, Boolean.FALSE);
            Field field2 = DialogFragment.class.getDeclaredField("mShownByMe");
            field2.setAccessible(true);
            field2.set(this, Boolean.TRUE);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (Exception e) {
            // A missing field or a failing commit is only printed, and the fragment is then not
            // added at all.
            e.printStackTrace();
        }
    }

    //UI
    private List starViews;
    /**
     * Its tag holds the chosen star index as an Integer; it stays null until a star is tapped.
     */
    private FrameLayout ratingFrame;
    private AppCompatImageView ratingImage;
    private AppCompatTextView ratingText;
    private AppCompatButton feedbackButton;
    private LottieAnimationView lottieView;
    private ConstraintLayout giftContainer;
    private ConstraintLayout transitionRoot;

    /**
     * Maps star index 0..4 to its face drawable; its size (5) also sets the top-rating threshold
     * on submit.
     */
    private SparseIntArray ratingDrawables;
    private SharedPreferences prefs;

    //lottie anim
    private Group animGroup;

    private String giftName;
    private String email;
    /**
     * The gift resolved in bindGift; it stays null when there is no gift list or no gift name,
     * which makes gift clicks do nothing.
     */
    private AppListItem gift;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.star_1 || id == R.id.star_2 || id == R.id.star_3 || id == R.id.star_4 || id == R.id.star_5) {
            ratingFrame.setEnabled(true);
            ratingText.setEnabled(true);
            // indexOf relies on the clicked view being the same instance stored in starViews.
            int pos = starViews.indexOf(v);
            for (int i = 0; i < starViews.size(); i++) {
                View view = (View) starViews.get(i);
                // Selects every star up to the tapped one: tapping star_3 (index 2) selects
                // indices 0, 1 and 2 and clears 3 and 4.
                view.setSelected(i <= pos);
            }
            ratingFrame.setTag(pos);
            // A default of 0 marks a missing entry, in which case the current face stays.
            @DrawableRes int res = ratingDrawables.get(pos, 0);
            if (res != 0) {
                ratingImage.setImageResource(res);
            }
            List<AppListItem> giftItems = GiftManager.getGifts();
            // The gift card appears only for ratings below five, only once while it is not yet
            // visible, and only when gifts exist, none are hidden and a gift name was given.
            if (!GiftManager.isGiftHidden(requireContext())  && giftItems != null && !giftItems.isEmpty() && giftName != null && id != R.id.star_5 && giftContainer.getVisibility() != View.VISIBLE) {
                Transition transition = new androidx.transition.AutoTransition();
                transition.setDuration(300L);
                transition.setInterpolator(new TransitionInterpolator());
                TransitionManager.beginDelayedTransition(transitionRoot, transition);
                giftContainer.setVisibility(View.VISIBLE);
                feedbackButton.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (id == R.id.rate_button) {
            //btn submit
            if (ratingFrame.getTag() != null) {
                int tag = (int) ratingFrame.getTag();
                // With five faces the threshold is 4, so indices 0 to 3 get the low toast and only
                // the fifth star (index 4) opens the store rating.
                if (tag < ratingDrawables.size() - 1) {
                    Toast.makeText(requireContext(), R.string.rate_low_toast, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(requireContext(), R.string.rate_high_toast, Toast.LENGTH_SHORT).show();
                    StoreLauncher.rateApp(requireActivity());
                }
                // The flag is written only after a star was picked; closing without a rating
                // dismisses without writing it.
                prefs.edit().putBoolean("APP_RATE", true).apply();
            }
            dismiss();
        } else if (id == R.id.feedback_button) {
            //btn feedback
            if (TextUtils.isEmpty(email)) {
                // With no address there is nowhere to send, so the tap does nothing and the dialog
                // stays open.
                return;
            }
            StringBuilder subject = new StringBuilder("Feedback");
            StringBuilder body = new StringBuilder("\n\n\n\n\n");
            // If the package lookup fails, the subject stays "Feedback" and the body lacks the app
            // name and version line.
            try {
                PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
                subject.append(" to ");
                String name = getString(packageInfo.applicationInfo.labelRes);
                subject.append(name);
                subject.append(" v");
                subject.append(packageInfo.versionName);
                body.append(name);
                body.append(" v");
                body.append(packageInfo.versionName);
                body.append("\n\n");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            ActivityManager activityService = (ActivityManager) requireContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityService.getMemoryInfo(memoryInfo);
            String bodyText = body.append("Package Name: ").append(requireContext().getPackageName()).append("\n")
                    .append("Model: ").append(Build.MODEL).append("\n")
                    .append("OS: ").append("Android ").append(Build.VERSION.RELEASE).append("\n")
                    .append("CPU: ").append(Build.HARDWARE).append(", ").append(Arrays.toString(Build.SUPPORTED_ABIS)).append("\n")
                    .append("Screen Size: ").append(metrics.widthPixels).append("×").append(metrics.heightPixels).append("\n")
                    .append("Screen Density: ").append(metrics.densityDpi).append("\n")
                    .append("Total Memory: ").append(memoryInfo.totalMem / 1024 / 1024).append("M\n")
                    .append("Free Memory: ").append(memoryInfo.availMem / 1024 / 1024).append("M\n")
                    .append(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)).toString();

            // ACTION_SENDTO with a bare mailto: URI offers only mail apps; the recipient comes
            // from EXTRA_EMAIL.
            Uri uri = Uri.parse("mailto:");
            String[] emails = {email};
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            startActivity(Intent.createChooser(intent, "Choose Email Client..."));
        } else if (id == R.id.rate_close) {
            dismiss();
        } else if (id == R.id.gift_content || id == R.id.gift_download) {
            if (gift != null) {
                // The encoded referrer decodes to utm_source=..._<referrer
                // tag>&utm_medium=click_download and is appended after the package name.
                final String url = gift.getPackageName() + "&referrer=utm_source%3Dacme_exit_rate_ad_" + GiftManager.getReferrerTag() + "%26utm_medium%3Dclick_download";
                StoreLauncher.openStore(requireActivity(), url);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            giftName = arguments.getString("gift_name", null);
            email = arguments.getString("email");
        }
        // The style must be set here, before the dialog is created, for the theme to apply.
        setStyle(STYLE_NORMAL, R.style.RateDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The guard covers the case where the fragment has no dialog, such as when it is embedded
        // as a plain view.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
        return layoutInflater.inflate(R.layout.dialog_rate, viewGroup, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener holds this fragment's views, so it is removed from the animation view when
        // the fragment is destroyed.
        if (lottieView != null) {
            lottieView.removeAnimatorListener(animationListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        animGroup = view.findViewById(R.id.rate_group);
        ratingImage = view.findViewById(R.id.rate_image);
        AppCompatImageView iv_star0 = view.findViewById(R.id.star_1);
        AppCompatImageView iv_star1 = view.findViewById(R.id.star_2);
        AppCompatImageView iv_star2 = view.findViewById(R.id.star_3);
        AppCompatImageView iv_star3 = view.findViewById(R.id.star_4);
        AppCompatImageView iv_star4 = view.findViewById(R.id.star_5);
        View iv_close = view.findViewById(R.id.rate_close);
        lottieView = view.findViewById(R.id.rate_animation);
        feedbackButton = view.findViewById(R.id.feedback_button);
        ratingFrame = view.findViewById(R.id.rate_button);
        ratingText = view.findViewById(R.id.rate_text);
        giftContainer = view.findViewById(R.id.gift_container);
        transitionRoot = view.findViewById(R.id.rate_root);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Submit stays disabled until a star tap enables it.
        ratingFrame.setEnabled(false);
        starViews = new ArrayList<>(Arrays.asList(iv_star0, iv_star1, iv_star2, iv_star3, iv_star4));
        ratingDrawables = new SparseIntArray();
        ratingDrawables.put(0, R.drawable.rate_face_1);
        ratingDrawables.put(1, R.drawable.rate_face_2);
        ratingDrawables.put(2, R.drawable.rate_face_3);
        ratingDrawables.put(3, R.drawable.rate_face_4);
        ratingDrawables.put(4, R.drawable.rate_face_5);

        // The listener swaps rate_group and the animation view when the animation starts and ends.
        lottieView.addAnimatorListener(animationListener);
        // Runs before the listeners are set, so feedbackButton and giftContainer already have their
        // visibility when the first tap arrives.
        bindGift();

        Iterator it = starViews.iterator();
        while (it.hasNext()) {
            View starView = (View) it.next();
            starView.setOnClickListener(this);
        }
        iv_close.setOnClickListener(this);
        ratingFrame.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    private void bindGift() {
        final List<AppListItem> giftItems = GiftManager.getGifts();
        // Both gift views are hidden when there is no list or no gift name; the star handler
        // checks the same conditions, so it never reveals them.
        if (giftItems == null || giftItems.isEmpty() || giftName == null) {
            feedbackButton.setVisibility(View.GONE);
            giftContainer.setVisibility(View.GONE);
            return;
        }
        final AppCompatImageView giftImageView = giftContainer.findViewById(R.id.gift_icon);
        final MarqueeTextView tv_name = giftContainer.findViewById(R.id.gift_title);
        final MarqueeTextView tv_description = giftContainer.findViewById(R.id.gift_description);
        final MarqueeButton bt_download = giftContainer.findViewById(R.id.gift_download);
        for (AppListItem giftItem : giftItems) {
            if (TextUtils.equals(giftItem.getPackageName(), giftName)) {
                gift = giftItem;
                break;
            }
        }
        // With no package match, the first gift is used, so a non-empty list always yields a gift
        // here.
        if (gift == null) {
            gift = giftItems.get(0);
        }
        GiftTextHelper.showTitle(tv_name, GiftTextHelper.getTitleData(requireContext()), gift.getTitle(), gift.getTitle());
        GiftTextHelper.showDescription(tv_description, GiftTextHelper.getDescriptionData(requireContext()), gift.getDescription(), gift.getDescriptionKey());

        final GiftImageLoader imageLoader = new GiftImageLoader();
        // A non-null bitmap returned at once is shown immediately; the callback sets the image
        // again whenever it delivers a non-null one.
        Bitmap bitmap = imageLoader.loadImage(GiftManager.imageCachePath, gift, (name, loaded) -> {
            if (loaded != null) {
                giftImageView.setImageBitmap(loaded);
            }
        });
        if (bitmap != null) {
            giftImageView.setImageBitmap(bitmap);
        }
        // Both the card and its download button route to onClick, where they share the
        // store-opening branch.
        giftContainer.findViewById(R.id.gift_content).setOnClickListener(this);
        bt_download.setOnClickListener(this);
    }

    private final AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animator) {
            super.onAnimationEnd(animator);
            // When the animation ends, the static rating group replaces the animation view, which
            // turns invisible but keeps its layout space.
            animGroup.setVisibility(View.VISIBLE);
            lottieView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationStart(Animator animator) {
            super.onAnimationStart(animator);
            animGroup.setVisibility(View.INVISIBLE);
        }
    };

}
