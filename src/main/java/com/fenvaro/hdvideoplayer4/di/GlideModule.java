/*
 * Registers a Glide module whose default request options decode bitmaps in RGB_565 for every load
 * that does not override the format.
 */
package com.fenvaro.hdvideoplayer4.di;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@com.bumptech.glide.annotation.GlideModule
public class GlideModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        // RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, so a 1000 by 1000
        // image takes about 2 MB instead of 4 MB, with no alpha channel.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }
}
