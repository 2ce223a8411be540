package com.fenvaro.hdvideoplayer4.di;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Glide finds the app's module and applies its default: images decode as RGB_565. */
@RunWith(RobolectricTestRunner.class)
public class GlideModuleTest {
    @Test
    public void everyRequestDecodesAsRgb565() {
        Application app = RuntimeEnvironment.getApplication();
        // The loader's generated API and plain Glide alike.
        assertEquals(DecodeFormat.PREFER_RGB_565, GlideApp.with(app).load("/sdcard/a.jpg").getOptions().get(Downsampler.DECODE_FORMAT));
        assertEquals(DecodeFormat.PREFER_RGB_565, Glide.with(app).asBitmap().load(1).getOptions().get(Downsampler.DECODE_FORMAT));
    }
}
