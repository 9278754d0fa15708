/*
 * Parcelable.Creator that rebuilds DataCriteria objects from a Parcel through their two-argument
 * constructor, passing null as the second argument, and allocates typed DataCriteria arrays.
 */
package app.chart.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.util.statistics.DataCriteria;

public final class DataCriteriaCreator implements Parcelable.Creator {
    public DataCriteriaCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new DataCriteria(parcel, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new DataCriteria[size];
    }
}
