package com.telnodor.Vacuum.service.events;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds events written by TransferEvent.writeToParcel.
 */
final class TransferEventCreator implements Parcelable.Creator {
	@Override public final Object   createFromParcel (Parcel arg0)  { return new TransferEvent (arg0); }
	@Override public final Object[] newArray         (int arg0)     { return new TransferEvent[arg0]; }
}
