/*
 * Holds a request id and a VacuumHeader that describes the sending device and its files, and
 * flattens both into an Android Parcel and back. writeToParcel writes the id, four header strings,
 * the file count, then a size and name for each file. readFromParcel must read the same fields in
 * the same order. It runs only through the Parcel constructor, which TransferEventCreator calls as
 * CREATOR.
 */
package com.telnodor.Vacuum.service.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnodor.Vacuum.model.FileHeader;
import com.telnodor.Vacuum.model.VacuumHeader;

public class TransferEvent implements Parcelable {
	private String       mRequestId     ;
	private VacuumHeader mRequestHeader ;
	//-------------------------------------------------------------
	public int describeContents() { return 0; }
	//-------------------------------------------------------------
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mRequestId);
		parcel.writeString(mRequestHeader.apiVersion   );
		parcel.writeString(mRequestHeader.deviceID     );
		parcel.writeString(mRequestHeader.deviceFamily );
		parcel.writeString(mRequestHeader.deviceName   );
		parcel.writeInt   (mRequestHeader.filesCount   );

		// The loop runs to filesCount, not files.length, so files must hold at least filesCount
		// entries; when filesCount is 0, files is never read.
		for (int i=0; i<mRequestHeader.filesCount; i++) {
			parcel.writeLong  (mRequestHeader.files[i].fileSize);
			parcel.writeString(mRequestHeader.files[i].fileName);
		}
	}

	public static final Parcelable.Creator<TransferEvent> CREATOR = new TransferEventCreator ();
	private void readFromParcel(Parcel parcel) {
		mRequestId = parcel.readString();
		mRequestHeader = new VacuumHeader();
		mRequestHeader.apiVersion = parcel.readString();
		mRequestHeader.deviceID = parcel.readString();
		mRequestHeader.deviceFamily = parcel.readString();
		mRequestHeader.deviceName = parcel.readString();
		mRequestHeader.filesCount = parcel.readInt();
		// When filesCount is zero or negative, files is not assigned here and the loop below does
		// not run.
		if (mRequestHeader.filesCount > 0) {
			mRequestHeader.files = new FileHeader[mRequestHeader.filesCount];
		}
		for (int i=0; i<mRequestHeader.filesCount; i++) {
			mRequestHeader.files[i] = new FileHeader();
			mRequestHeader.files[i].fileSize = parcel.readLong();
			mRequestHeader.files[i].fileName = parcel.readString();
		}
	}
	//-------------------------------------------------------------
	public TransferEvent(String requestId, VacuumHeader requestHeader) {
		this.mRequestId     = requestId     ;
		this.mRequestHeader = requestHeader ;
	}
	public TransferEvent (Parcel parcel) {
		readFromParcel(parcel);
	}
	//-------------------------------------------------------------
	public String getRequestId() {
		return mRequestId;
	}
	public VacuumHeader getRequestHeader() {
		return mRequestHeader ;
	}
	//-------------------------------------------------------------
}
