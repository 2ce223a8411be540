package com.fenvaro.promotion.strings;

/** @noinspection ALL*/
public final class R$string {
}
