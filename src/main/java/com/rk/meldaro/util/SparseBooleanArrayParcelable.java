/*
 * Wraps a SparseBooleanArray as a Parcelable. writeToParcel writes the array alone, and CREATOR, a
 * ParcelCreator of kind 0, builds the wrapper back from a parcel.
 */
package com.rk.meldaro.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

import app.backup2.ParcelCreator;

/**
 * Carries a {@link SparseBooleanArray} through a saved state bundle.
 */
public final class SparseBooleanArrayParcelable implements Parcelable {
	public final SparseBooleanArray array;

	public static final Parcelable.Creator<SparseBooleanArrayParcelable> CREATOR = new ParcelCreator(0);

	public SparseBooleanArrayParcelable(SparseBooleanArray array) {
		this.array = array;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The parcel holds nothing else, so reading it back means reading one array.
		dest.writeSparseBooleanArray(array);
	}
}
