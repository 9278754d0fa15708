/*
 * Declares no members, so implementing it only adds a type.
 */
package com.rk.meldaro.widget;

public interface ItemMarker
{
}
