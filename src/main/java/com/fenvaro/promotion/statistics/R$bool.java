package com.fenvaro.promotion.statistics;

/** @noinspection ALL*/
public final class R$bool {
}
