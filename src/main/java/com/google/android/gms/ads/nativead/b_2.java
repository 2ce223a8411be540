/*
 * A FrameLayout that keeps media content and an image scale type and passes each one to a
 * delegate, whichever of value and delegate arrives first. The setters store the value, mark it as
 * set, and forward it at once when a delegate is attached; a and b attach the delegates and replay
 * any value already set. setMediaContent then hands this view to the remote content and removes
 * all child views when that is declined or throws.
 */
package com.google.android.gms.ads.nativead;

import O3.o_2;

import Z3.p_2;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.qh;

/** @noinspection ALL*/
public class b_2 extends FrameLayout {
  /**
   * t and v record that a value was set, so a null content that was set on purpose is still
   * replayed to a delegate attached later.
   */
  private boolean t;
  private o_2 s;
  private boolean v;
  private ImageView.ScaleType u;
  private e_2 w;
  private f_2 x;

  public b_2(Context context) {
    super(context);
  }

  protected final synchronized void a(e_2 mediaViewDelegate) {
    this.w = mediaViewDelegate;
    if (this.t) {
      mediaViewDelegate.a.b(this.s);
    }
  }

  @Nullable
  public o_2 getMediaContent() {
    return s;
  }

  protected final synchronized void b(f_2 scaleTypeDelegate) {
    this.x = scaleTypeDelegate;
    if (this.v) {
      scaleTypeDelegate.a.c(this.u);
    }
  }

  public void setImageScaleType(@NonNull ImageView.ScaleType imageScaleType) {
    this.v = true;
    this.u = imageScaleType;
    f_2 scaleTypeDelegate = this.x;
    if (scaleTypeDelegate != null) {
      scaleTypeDelegate.a.c(imageScaleType);
    }
  }

  public void setMediaContent(@Nullable o_2 mediaContent) {
    this.t = true;
    this.s = mediaContent;
    e_2 mediaViewDelegate = this.w;
    if (mediaViewDelegate != null) {
      mediaViewDelegate.a.b(mediaContent);
    }
    if (mediaContent != null) {
      try {
        qh remoteMediaContent = mediaContent.a();
        if (remoteMediaContent != null) {
          // If c() holds, L0 is tried with this view; otherwise, if b() holds, Z is tried; if
          // neither holds, the result is false and the children are cleared below.
          if (mediaContent.c() ? remoteMediaContent.L0(v4.b_2.Z1(this)) : mediaContent.b() ? remoteMediaContent.Z(v4.b_2.Z1(this)) : false) {
            return;
          }
          // the remote side did not take over this view, so clear it
          removeAllViews();
        }
      } catch (RemoteException e) {
        // A RemoteException also clears the children and is passed to p_2.e instead of being
        // thrown.
        removeAllViews();
        p_2.e("", e);
      }
    }
  }
}
