package com.rk.meldaro.widget;

import android.os.Parcelable;

/**
 * Restores what an undo bar's token holds when its undo button is pressed.
 */
public interface UndoListener {
	void insertRecords(Parcelable token);
}
