/*
 * Parcelable creator for TransferEvent: createFromParcel rebuilds one through its Parcel
 * constructor, and newArray allocates an empty array of the given size.
 */
package com.telnodor.Vacuum.service.events;

import android.os.Parcel;
import android.os.Parcelable;

final class TransferEventCreator implements Parcelable.Creator<TransferEvent> {
	@Override public final TransferEvent   createFromParcel (Parcel parcel) { return new TransferEvent (parcel); }
	@Override public final TransferEvent[] newArray         (int size)      { return new TransferEvent[size]; }
}
