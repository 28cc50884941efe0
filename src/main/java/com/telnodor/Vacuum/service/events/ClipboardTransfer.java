/*
 * Pairs a byte payload with the MIME type that describes it; the constructor stores both
 * references as given, and only getters follow.
 */
package com.telnodor.Vacuum.service.events;

public class ClipboardTransfer {
	private String  mMimeType   ;
	private byte[]  mData       ;
	//-------------------------------------------------------------
	public byte[]  getData() {
		return mData;
	}
	public String getMimeType() {
		return mMimeType;
	}

	//-------------------------------------------------------------
	public ClipboardTransfer(byte[] data, String mimetype) {
		this.mData = data;
		this.mMimeType = mimetype;
	}
}
