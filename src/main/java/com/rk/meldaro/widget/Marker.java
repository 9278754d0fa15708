package com.rk.meldaro.widget;

/**
 * Declares no methods, so implementing it only tags a type.
 */
public interface Marker
{
}
