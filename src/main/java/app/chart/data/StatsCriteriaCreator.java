/*
 * Rebuilds StatsCriteria objects from a Parcel, and makes typed StatsCriteria arrays, for
 * Android's parcel machinery.
 */
package app.chart.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.util.statistics.StatsCriteria;

/**
 * Parcelable creator for StatsCriteria (kind 0, the only one used).
 */
public final class StatsCriteriaCreator implements Parcelable.Creator {

    /**
     * The kind argument is not stored, so every instance behaves the same.
     */
    public StatsCriteriaCreator(int kind) {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Reading the fields is left to StatsCriteria's Parcel constructor.
        return new StatsCriteria(parcel);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StatsCriteria[size];
    }
}
