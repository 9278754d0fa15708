/*
 * Rebuilds CircleView.SavedState: SavedState(Parcel) reads its part first and value is read after
 * it, so writing must follow the same order.
 */
package com.rk.meldaro.widget;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedStateCreator implements Parcelable.Creator<CircleView.SavedState> {

    @Override
    public CircleView.SavedState createFromParcel(final Parcel in) {
        final CircleView.SavedState savedState = new CircleView.SavedState(in);
        savedState.value = in.readInt();
        return savedState;
    }

    @Override
    public CircleView.SavedState[] newArray(final int size) {
        return new CircleView.SavedState[size];
    }
}
