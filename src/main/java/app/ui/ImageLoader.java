package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.hdvideoplayer4.R;

import glide.GlideApp;

import i1.e_2;

public abstract class ImageLoader {
    public static void loadImage(Context context, String path, AppCompatImageView imageView) {
        final AppCompatImageView iv = imageView;
        // Loading is skipped for an Activity that is finishing or destroyed, because Glide rejects
        // a destroyed Activity.
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        GlideApp.with(context).F(path).c0(R.color.d).k(R.drawable.H).N0(0.1F).b0(Integer.MIN_VALUE, Integer.MIN_VALUE).G0(new e_2() {
            // On failure the error image is fitted inside a padded, colored frame
            @Override
            public boolean b(GlideException e, Object model, j1.h_2 target, boolean isFirstResource) {
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = iv.getContext().getResources().getDimensionPixelOffset(R.dimen.a);
                iv.setPadding(padding, padding, padding, padding);
                iv.setBackgroundResource(R.color.d);
                return false;
            }

            // Clears the padding and scale type set on failure, in case this view failed on an
            // earlier load.
            public boolean c(Drawable resource, Object model, j1.h_2 target, R0.a_2 dataSource, boolean isFirstResource) {
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(0, 0, 0, 0);
                return false;
            }

            // Forwards to c; the resource must be a Drawable.
            @Override
            public boolean a(Object resource, Object model, j1.h_2 target, R0.a_2 dataSource, boolean isFirstResource) {
                return this.c((Drawable)resource, model, target, dataSource, isFirstResource);
            }
        }).E0(iv);

    }

    /**
     * Unlike loadImage, this has no Activity lifecycle check.
     */
    public static void loadResourceImage(Context context, int res, ImageView imageView) {
        i1.f_2 options = (i1.f_2) new i1.f_2().f();
        c_2.t(context).q(res).a(options).E0(imageView);
    }
}
