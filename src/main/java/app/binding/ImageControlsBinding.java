/*
 * Gives typed, final access to the left and right image views of layout resource l on an abstract
 * g_2 binding whose subclass passes both views to the constructor. Both inflate overloads go
 * through g_2.l with a null parent and attachment off, then cast the result to this type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.f_2;
import androidx.databinding.g_2;

import com.fenvaro.hdvideoplayer4.R;

public abstract class ImageControlsBinding extends g_2 {
  @NonNull
  public final AppCompatImageView leftImage;

  @NonNull
  public final AppCompatImageView rightImage;

  protected ImageControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView leftImage, AppCompatImageView rightImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftImage = leftImage;
    this.rightImage = rightImage;
  }

  @NonNull
  public static ImageControlsBinding inflate(@NonNull LayoutInflater inflater) {
    f_2.e();
    return inflate(inflater, null);
  }

  @NonNull
  public static ImageControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The cast throws ClassCastException if g_2.l returns anything other than an
    // ImageControlsBinding.
    return (ImageControlsBinding) g_2.l(inflater, R.layout.l, null, false, component);
  }
}
