/*
 * Parcelable creator that rebuilds SavedState objects from a Parcel and makes SavedState arrays of
 * a requested size.
 */
package com.rk.meldaro.widget.statistics;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SavedState(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SavedState[size];
	}
}
