/*
 * Carries a card's StatsCriteria through view state saving: the superclass state is written first
 * and the criteria after it, and the Parcel constructor reads both back in that same order.
 */
package com.rk.meldaro.widget.statistics;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.rk.meldaro.util.statistics.StatsCriteria;

class SavedState extends View.BaseSavedState {

    StatsCriteria criteria;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(criteria, 0);
    }

    public static final Parcelable.Creator<SavedState> CREATOR =
            new SavedStateCreator();

    public SavedState(Parcel in) {
        super(in);
        // Passing the StatsCriteria class loader lets the parceled criteria class be resolved when
        // read back.
        this.criteria = (StatsCriteria) in.readParcelable(
                StatsCriteria.class.getClassLoader());
    }

}
