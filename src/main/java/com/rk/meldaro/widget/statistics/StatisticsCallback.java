/*
 * Callback type that StatisticsLoader.enqueue queues, with three no-argument void hooks.
 */
package com.rk.meldaro.widget.statistics;

public interface StatisticsCallback {

	void onStart();

	void onSuccess();

	void onError();
}
