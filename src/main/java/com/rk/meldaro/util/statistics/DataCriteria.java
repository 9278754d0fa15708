package com.rk.meldaro.util.statistics;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.chart.data.DataCriteriaCreator;

/**
 * One data filter of a statistic: records matching a description and/or a tag, drawn in a color.
 * The id is the row id in statistics_data_criteria, or a position id while editing.
 */
public class DataCriteria implements Parcelable {

	public static final Parcelable.Creator<DataCriteria> CREATOR = new DataCriteriaCreator();

	/** -1 until the criterion is in a list, so a new one matches no listed id. */
	private long id = -1;
	private String description;
	private String tag;
	/** -1 means no color chosen yet. */
	private int color = -1;

	public DataCriteria() {
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	public DataCriteria(Parcel in, DataCriteriaCreator creator) {
		id = in.readLong();
		description = in.readString();
		tag = in.readString();
		color = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(description);
		dest.writeString(tag);
		dest.writeInt(color);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		DataCriteria other = (DataCriteria) obj;
		return id == other.id && color == other.color && TextUtils.equals(description, other.description)
				&& TextUtils.equals(tag, other.tag);
	}

	@Override
	public int hashCode() {
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (tag != null ? tag.hashCode() : 0);
		result = 31 * result + color;
		return result;
	}
}
