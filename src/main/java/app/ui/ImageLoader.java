/*
 * Loads images into image views with Glide, switching the view between a padded, centered error
 * look and a full-bleed cropped look. loadImage skips finishing or destroyed activities, shows a
 * placeholder color while loading, asks for a thumbnail at a tenth of the size first, and its
 * listener restyles the view on failure and on success. loadResourceImage loads a drawable
 * resource id center-cropped, with no listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.hdvideoplayer4.R;
import com.fenvaro.hdvideoplayer4.di.GlideApp;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public abstract class ImageLoader {
    public static void loadImage(Context context, String path, AppCompatImageView imageView) {
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            // Glide.with rejects a destroyed activity, so the load is skipped and the view is left
            // as it is.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // An override of Integer.MIN_VALUE on both sides is Target.SIZE_ORIGINAL, so the image is
        // decoded at its full size.
        GlideApp.with(context).load(path).placeholder(R.color.d).error(R.drawable.H).thumbnail(0.1F).override(Integer.MIN_VALUE, Integer.MIN_VALUE).listener(new RequestListener<Drawable>() {
            // On failure the error image is fitted inside a padded, colored frame
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.a);
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setBackgroundResource(R.color.d);
                // Returning false lets Glide go on to set the error drawable on the view.
                return false;
            }

            public boolean clearErrorStyle(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Undoes the error styling, since the same view may have failed on an earlier
                // load; the background color set on failure stays.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(0, 0, 0, 0);
                return false;
            }

            // Forwards to clearErrorStyle.
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return this.clearErrorStyle(resource, model, target, dataSource, isFirstResource);
            }
        }).into(imageView);

    }

    public static void loadResourceImage(Context context, int res, ImageView imageView) {
        RequestOptions options = new RequestOptions().centerCrop();
        Glide.with(context).load(res).apply(options).into(imageView);
    }
}
