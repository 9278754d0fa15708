/*
 * Parcelable.Creator that rebuilds DateCriteria objects from a Parcel through their two-argument
 * constructor, passing null as the second argument, and allocates typed DateCriteria arrays.
 */
package app.chart.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.util.statistics.DateCriteria;

public final class DateCriteriaCreator implements Parcelable.Creator {
    public DateCriteriaCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DateCriteria(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DateCriteria[size];
    }
}
