/*
 * Carries no data, so a receiver can tell it apart only by its type.
 */
package com.telnodor.Vacuum.service.events;

public class DiscoveryRefreshRequest {
	// Empty class
	public DiscoveryRefreshRequest() { }
}
