/*
 * Concrete binding for layout l: the constructor takes the Object array returned by o, passes
 * slots 1 and 2 up as the two images, keeps slot 0 as the root layout and then calls
 * invalidateAll. mDirtyFlags is only touched under the instance lock; g clears it and k reports
 * whether it is nonzero.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.e_2;

import com.fenvaro.hdvideoplayer4.R;

public class ImageControlsImplBinding extends ImageControlsBinding {
  /**
   * Maps ids z and e0 to slots 1 and 2, which must match the bindings indices read in the
   * constructor.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.z, 1);
    sViewsWithIds.put(R.id.e0, 2);
  }
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  /**
   * Starts at -1, so k returns true even before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;
  public ImageControlsImplBinding(@NonNull e_2 bindingComponent, @NonNull View root) {
    this(bindingComponent, root, o(bindingComponent, root, 3, null, sViewsWithIds));
  }
  private ImageControlsImplBinding(e_2 bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    s(root);
    invalidateAll();
  }

  @Override
  protected void g() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  @Override
  public boolean k() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    r();
  }
}
