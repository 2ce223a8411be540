/*
 * Eight public static int fields, each holding a string resource identifier; none is final, so
 * none is a compile-time constant and each can be reassigned at run time.
 */
package com.fenvaro.stringslibrary;

/** @noinspection ALL*/
public final class R$string {
  public static int stringRes7f1300af = 2131951791;
  public static int stringRes7f1300e2 = 2131951842;
  public static int stringRes7f1300f5 = 2131951861;
  public static int stringRes7f1300f6 = 2131951862;
  public static int stringRes7f1300fb = 2131951867;
  public static int stringRes7f130106 = 2131951878;
  public static int stringRes7f130130 = 2131951920;
  public static int stringRes7f130252 = 2131952210;
}
