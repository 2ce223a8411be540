/*
 * Declares an empty abstract class with no fields, methods or constructors of its own.
 */
package com.fenvaro.coplayer.player;

public abstract class PlayerUtils {
}
