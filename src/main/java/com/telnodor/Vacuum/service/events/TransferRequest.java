/*
 * A TransferEvent subtype that adds no state; requests are told apart from other events by type
 * alone.
 */
package com.telnodor.Vacuum.service.events;

import com.telnodor.Vacuum.model.VacuumHeader;

public class TransferRequest extends TransferEvent {
	public TransferRequest(String requestId,  VacuumHeader requestHeader) {
		super(requestId, requestHeader);
	}
}
