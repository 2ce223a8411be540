/*
 * An immutable option set filled in by the nested builder a_2. The builder's setters return the
 * builder for chaining, and its a() copies every field into a new c_2. Later changes to the
 * builder leave objects already built untouched, so one builder can produce several variants.
 */
package com.google.android.gms.ads.nativead;

import O3.v_2;

public final class c_2 {
  private final int d;
  private final int b;
  private final v_2 e;
  private final boolean c;
  private final boolean a;
  private final int h;
  private final boolean g;
  private final boolean f;
  private final int i;

  public int a() {
    return this.d;
  }

  public int b() {
    return this.b;
  }

  public v_2 c() {
    return this.e;
  }

  public boolean d() {
    return this.c;
  }

  public boolean e() {
    return this.a;
  }

  // the second parameter is never read
  c_2(a_2 builder, d_2 accessMarker) {
    this.a = builder.a;
    this.b = builder.b;
    this.c = builder.c;
    // The fields cross here: the builder's e becomes d and its d becomes e. A value given to
    // a_2.c(int) is therefore read back by a(), and one given to a_2.h(v_2) by c().
    this.d = builder.e;
    this.e = builder.d;
    this.f = builder.f;
    this.g = builder.g;
    this.h = builder.h;
    this.i = builder.i;
  }

  public final int f() {
    return this.h;
  }

  public final boolean g() {
    return this.g;
  }

  public final boolean h() {
    return this.f;
  }

  public final int i() {
    return this.i;
  }

  /**
   * Defaults: e and i start at 1, b and h at 0, every boolean at false and d at null, so a() on a
   * fresh builder gives an object whose c() returns null.
   */
  public static final class a_2 {
    private boolean a = false;
    private int b = 0;
    private boolean c = false;
    private int e = 1;
    private v_2 d;
    private int i = 1;
    private boolean f = false;
    private boolean g = false;
    private int h = 0;

    public a_2 c(int value) {
      this.e = value;
      return this;
    }

    public a_2 d(int value) {
      this.b = value;
      return this;
    }

    public a_2 h(v_2 value) {
      this.d = value;
      return this;
    }

    public a_2 f(boolean enabled) {
      this.c = enabled;
      return this;
    }

    public a_2 g(boolean enabled) {
      this.a = enabled;
      return this;
    }

    public a_2 e(boolean enabled) {
      this.f = enabled;
      return this;
    }

    /**
     * Sets both values in one call; on the built object, f() returns value and g() returns
     * enabled.
     */
    public a_2 b(int value, boolean enabled) {
      this.g = enabled;
      this.h = value;
      return this;
    }

    public final a_2 q(int value) {
      this.i = value;
      return this;
    }

    public c_2 a() {
      return new c_2(this, null);
    }
  }
}
