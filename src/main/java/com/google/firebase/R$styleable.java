/*
 * Seven public static int arrays are allocated and filled once, by the static initializer, when
 * the class is first initialized. Nothing in the class reads them afterwards. The fields are not
 * final, so any code with access can replace an array or change its entries.
 */
package com.google.firebase;

public final class R$styleable {
    public static int[] a;
    public static int[] b;
    public static int[] c;
    public static int[] d;
    public static int[] e;
    public static int[] f;
    public static int[] g;

    static {
        // Each array is sized to exactly the entries written after it, and within every array the
        // values run in strictly ascending order.
        a = new int[5];
        a[0] = 16843173;
        a[1] = 16843551;
        a[2] = 16844359;
        a[3] = 2130968633;
        a[4] = 2130969255;
        b = new int[2];
        b[0] = 2130969244;
        b[1] = 2130969743;
        c = new int[7];
        c[0] = 16842931;
        c[1] = 2130969267;
        c[2] = 2130969268;
        c[3] = 2130969269;
        c[4] = 2130969318;
        c[5] = 2130969328;
        c[6] = 2130969329;
        d = new int[7];
        d[0] = 2130969133;
        d[1] = 2130969134;
        d[2] = 2130969135;
        d[3] = 2130969136;
        d[4] = 2130969137;
        d[5] = 2130969138;
        d[6] = 2130969139;
        e = new int[10];
        e[0] = 16844082;
        e[1] = 16844083;
        e[2] = 16844095;
        e[3] = 16844143;
        e[4] = 16844144;
        e[5] = 2130969131;
        e[6] = 2130969140;
        e[7] = 2130969141;
        e[8] = 2130969142;
        e[9] = 2130969956;
        f = new int[12];
        f[0] = 16843165;
        f[1] = 16843166;
        f[2] = 16843169;
        f[3] = 16843170;
        f[4] = 16843171;
        f[5] = 16843172;
        f[6] = 16843265;
        f[7] = 16843275;
        f[8] = 16844048;
        f[9] = 16844049;
        f[10] = 16844050;
        f[11] = 16844051;
        g = new int[2];
        // This entry holds the same value as a[0], but the two arrays share no storage, so editing
        // one leaves the other unchanged.
        g[0] = 16843173;
        g[1] = 16844052;
    }
}
