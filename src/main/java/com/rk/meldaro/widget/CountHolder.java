/*
 * Mutable box for one count, cached per record id by CountUpdater.
 */
package com.rk.meldaro.widget;

public final class CountHolder
{
	public int count;
}
