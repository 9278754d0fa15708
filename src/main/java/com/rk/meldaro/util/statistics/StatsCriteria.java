/*
 * Holds one saved statistics definition: id, name, creation time, statistics type, a DateCriteria
 * window, a list of DataCriteria, and a display color and order. It moves through Parcels, with
 * the Parcel constructor reading fields in the order writeToParcel writes them, and the copy
 * constructor makes a shallow duplicate. equals and hashCode both cover all eight fields, so equal
 * instances hash alike.
 */
package com.rk.meldaro.util.statistics;

import app.chart.data.StatsCriteriaCreator;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.rk.meldaro.data.statistics.StatisticsType;

import java.util.List;

public class StatsCriteria implements Parcelable {

	public static final Parcelable.Creator<StatsCriteria> CREATOR = new StatsCriteriaCreator(0);

	private String id;
	private String name;
	private long created;
	private StatisticsType type;
	private DateCriteria dateCriteria;
	private List<DataCriteria> dataCriteria;

	/**
	 * Defaults to white when neither a setter nor a parcel supplies a color.
	 */
	private int color = Color.WHITE;
	private int displayOrder;

	public StatsCriteria() {
	}

	public StatsCriteria(Parcel in) {
		id = in.readString();
		name = in.readString();
		created = in.readLong();
		int typeOrdinal = in.readInt();
		// -1 stands for a null type. Any other value indexes StatisticsType.values(), so parcels
		// depend on the enum's declaration order.
		type = typeOrdinal == -1 ? null : StatisticsType.values()[typeOrdinal];
		// readParcelable needs a class loader that can find DateCriteria in order to rebuild it. A
		// null written by writeParcelable comes back as null.
		dateCriteria = (DateCriteria) in.readParcelable(DateCriteria.class.getClassLoader());
		// A null list written by writeTypedList comes back as null rather than as an empty list.
		dataCriteria = in.createTypedArrayList(DataCriteria.CREATOR);
		color = in.readInt();
		displayOrder = in.readInt();
	}

	/**
	 * Copy constructor.
	 */
	public StatsCriteria(StatsCriteria src) {
		id = src.id;
		name = src.name;
		created = src.created;
		type = src.type;
		// The nested DateCriteria and the DataCriteria list are shared by reference, so changing
		// them through the copy also changes the source.
		dateCriteria = src.dateCriteria;
		dataCriteria = src.dataCriteria;
		color = src.color;
		displayOrder = src.displayOrder;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StatsCriteria other = (StatsCriteria) obj;
		// Primitive fields are compared before strings and nested objects. The list check uses
		// List.equals, which compares element by element and is order sensitive.
		if (created != other.created) {
			return false;
		}
		if (color != other.color) {
			return false;
		}
		if (displayOrder != other.displayOrder) {
			return false;
		}
		if (id != null ? !id.equals(other.id) : other.id != null) {
			return false;
		}
		if (name != null ? !name.equals(other.name) : other.name != null) {
			return false;
		}
		if (type != other.type) {
			return false;
		}
		if (dateCriteria != null ? !dateCriteria.equals(other.dateCriteria) : other.dateCriteria != null) {
			return false;
		}
		if (dataCriteria != null ? !dataCriteria.equals(other.dataCriteria) : other.dataCriteria != null) {
			return false;
		}

		return true;
	}

	public int getColor() {
		return color;
	}

	public long getCreated() {
		return created;
	}

	public List<DataCriteria> getDataCriteria() {
		return dataCriteria;
	}

	public DateCriteria getDateCriteria() {
		return dateCriteria;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public StatisticsType getType() {
		return type;
	}

	@Override
	public int hashCode() {
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (int) (created ^ (created >>> 32));
		result = 31 * result + (type != null ? type.hashCode() : 0);
		result = 31 * result + (dateCriteria != null ? dateCriteria.hashCode() : 0);
		result = 31 * result + (dataCriteria != null ? dataCriteria.hashCode() : 0);
		result = 31 * result + color;
		result = 31 * result + displayOrder;
		return result;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public void setDataCriteria(List<DataCriteria> dataCriteria) {
		this.dataCriteria = dataCriteria;
	}

	public void setDateCriteria(DateCriteria dateCriteria) {
		this.dateCriteria = dateCriteria;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(StatisticsType type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "StatsCriteria{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", created=" + created + ", type=" + type + ", dateCriteria=" + dateCriteria
				+ ", dataCriteria=" + dataCriteria + ", color=" + color + ", displayOrder=" + displayOrder + '}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeLong(created);
		// Writes the -1 sentinel that the Parcel constructor decodes as a null type.
		dest.writeInt(type == null ? -1 : type.ordinal());
		dest.writeParcelable(dateCriteria, 0);
		dest.writeTypedList(dataCriteria);
		dest.writeInt(color);
		dest.writeInt(displayOrder);
	}
}
