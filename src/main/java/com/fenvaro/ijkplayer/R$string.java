/*
 * Declares an empty final class in this package with no members.
 */
package com.fenvaro.ijkplayer;

public final class R$string {}
