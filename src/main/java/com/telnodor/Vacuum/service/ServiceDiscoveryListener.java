/*
 * jmDNS callback that keeps DiscoveryRegistry in step with peers of the _instashare._tcp service
 * type. An added service only triggers a resolve request. The registry changes when the resolved
 * or removed event arrives, after this device's own serviceInfo and peers without api-version 1.1
 * are filtered out.
 */
package com.telnodor.Vacuum.service;

import android.text.TextUtils;
import com.util.log.Logger;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

final class ServiceDiscoveryListener implements ServiceListener {
    final ShareServer owner;

    ServiceDiscoveryListener(ShareServer owner) {
        this.owner = owner;
    }

    // Service resolved
    @Override
    public final void serviceResolved(ServiceEvent event) {
        Logger.debug(ShareServer.TAG, "------------------ Service resolved: " + event.getInfo());
        if (event.getInfo() != null) {
            if ("_instashare._tcp.local.".equals(event.getInfo().getType())) {
                // Skips this device's own registration by comparing with equals() against the
                // ShareServer's serviceInfo.
                if (!event.getInfo().equals(owner.serviceInfo)) {
                    String apiVersion = event.getInfo().getPropertyString("api-version");
                    // Only peers that advertise exactly 1.1 pass; a missing or different
                    // api-version fails the check.
                    if (!TextUtils.isEmpty(apiVersion) && "1.1".equals(apiVersion)) {
                        // The registry stores the value from clone(), the same form the refresh in
                        // ShareServer stores.
                        DiscoveryRegistry.getInstance().addService(event.getInfo().clone());
                    }
                }
            }
        }
    }

    // Service removed
    @Override
    public final void serviceRemoved(ServiceEvent event) {
        Logger.debug(ShareServer.TAG, "------------------ Service removed: " + event.getInfo());
        if (event.getInfo() != null) {
            if ("_instashare._tcp.local.".equals(event.getInfo().getType())) {
                if (!event.getInfo().equals(owner.serviceInfo)) {
                    String apiVersion = event.getInfo().getPropertyString("api-version");
                    if (!TextUtils.isEmpty(apiVersion) && "1.1".equals(apiVersion)) {
                        // The registry matches removals by qualified name, so the clone only needs
                        // to carry the same name as the stored entry.
                        DiscoveryRegistry.getInstance().removeService(event.getInfo().clone());
                    }
                }
            }
        }
    }

    // Service added: ask for its details so that it gets resolved
    @Override
    public final void serviceAdded(ServiceEvent event) {
        // Uses owner.jmdns, which exists by then, because registerService adds this listener only
        // after resolveAddress has created it.
        owner.jmdns.requestServiceInfo(event.getType(), event.getName());
    }
}
