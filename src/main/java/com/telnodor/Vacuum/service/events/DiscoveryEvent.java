/*
 * A single shared, stateless event; the private constructor makes INSTANCE the only object of this
 * type.
 */
package com.telnodor.Vacuum.service.events;

public class DiscoveryEvent {
	public static final DiscoveryEvent INSTANCE = new DiscoveryEvent();

	public static DiscoveryEvent getInstance() {
		return INSTANCE;
	}

	private DiscoveryEvent() { }
}
