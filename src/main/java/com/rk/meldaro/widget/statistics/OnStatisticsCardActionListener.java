/*
 * Marker interface with no methods; CardClickListener casts its implementers to
 * StatisticsActivity.
 */
package com.rk.meldaro.widget.statistics;

public interface OnStatisticsCardActionListener {
}
