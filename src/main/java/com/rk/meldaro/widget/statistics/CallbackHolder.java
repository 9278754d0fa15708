/*
 * Mutable pair of a StatisticsCallback and a Throwable, with public fields and no behavior.
 */
package com.rk.meldaro.widget.statistics;

public final class CallbackHolder {

	public StatisticsCallback callback;
	public Throwable error;
}
