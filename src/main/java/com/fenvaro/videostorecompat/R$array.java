/*
 * One non-final static int holding an array resource identifier.
 */
package com.fenvaro.videostorecompat;

/** @noinspection ALL*/
public final class R$array {
  public static int arrayResId = 2130903064;
}
