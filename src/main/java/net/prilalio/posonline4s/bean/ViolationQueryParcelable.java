/*
 * Parcelable record for passing violation results between Android components. writeToParcel and
 * the private Parcel constructor must handle the five strings in the same order, or the fields
 * shift when the object is read back.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One traffic violation. */
public class ViolationQueryParcelable implements Parcelable {
	public String carCode;
	public String peccancyTime;
	public String penalty;
	public String peccancyReason;
	public String peccancyLocation;

	public ViolationQueryParcelable() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes: carCode, peccancyTime, penalty,
	 * peccancyReason, peccancyLocation.
	 */
	private ViolationQueryParcelable(Parcel in) {
		carCode = in.readString();
		peccancyTime = in.readString();
		penalty = in.readString();
		peccancyReason = in.readString();
		peccancyLocation = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(carCode);
		dest.writeString(peccancyTime);
		dest.writeString(penalty);
		dest.writeString(peccancyReason);
		dest.writeString(peccancyLocation);
	}

	/**
	 * CREATOR must be a public static field with this name for Android to rebuild the object from
	 * a Parcel.
	 */
	public static final Parcelable.Creator<ViolationQueryParcelable> CREATOR = new Parcelable.Creator<ViolationQueryParcelable>() {
		@Override
		public ViolationQueryParcelable createFromParcel(Parcel in) {
			return new ViolationQueryParcelable(in);
		}

		@Override
		public ViolationQueryParcelable[] newArray(int size) {
			return new ViolationQueryParcelable[size];
		}
	};
}
