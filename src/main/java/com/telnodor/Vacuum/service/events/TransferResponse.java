/*
 * Answers a TransferRequest by reusing its request id and header and adding whether the user
 * accepted the transfer. The accept flag is not part of the inherited writeToParcel output.
 */
package com.telnodor.Vacuum.service.events;

public class TransferResponse extends TransferEvent {
	private boolean mUserAcceptTransfer;
	//-------------------------------------------------------------

	//-------------------------------------------------------------
	public boolean doesUserAcceptTransfer() {
		return mUserAcceptTransfer;
	}
	//-------------------------------------------------------------
	public TransferResponse (TransferRequest request, boolean userAcceptTransfer) {
		super(request.getRequestId(), request.getRequestHeader());
		mUserAcceptTransfer = userAcceptTransfer;
	}

}
