package com.telnodor.Vacuum.service;

import android.text.TextUtils;

/**
 * Both callbacks keep only the _instashare service type, skip this device's own service and
 * require api-version to be exactly "1.1".
 */
final class ServiceDiscoveryListener implements b.a.i {
    final ShareServer owner;

    ServiceDiscoveryListener(ShareServer owner) {
        this.owner = owner;
    }

    // Service resolved
    @Override
    public final void a(b.a.f event) {
        com.e.a.a_2.b(ShareServer.TAG, "------------------ Service resolved: " + event.d());
        if (event.d() != null) {
            if ("_instashare._tcp.local.".equals(event.d().b())) {
                if (!event.d().equals(owner.serviceInfo)) {
                    String apiVersion = event.d().a("api-version");
                    if (!TextUtils.isEmpty(apiVersion) && "1.1".equals(apiVersion)) {
                        // The registry stores the value from s(), the same form the refresh in
                        // ShareServer stores.
                        DiscoveryRegistry.getInstance().addService(event.d().s());
                    }
                }
            }
        }
    }

    // Service removed
    @Override
    public final void b(b.a.f event) {
        com.e.a.a_2.b(ShareServer.TAG, "------------------ Service removed: " + event.d());
        if (event.d() != null) {
            if ("_instashare._tcp.local.".equals(event.d().b())) {
                if (!event.d().equals(owner.serviceInfo)) {
                    String apiVersion = event.d().a("api-version");
                    if (!TextUtils.isEmpty(apiVersion) && "1.1".equals(apiVersion)) {
                        // Removal applies the same filters, so a peer is removed only if the event
                        // still carries api-version "1.1".
                        DiscoveryRegistry.getInstance().removeService(event.d().s());
                    }
                }
            }
        }
    }

    // Service added: ask for its details so that it gets resolved
    @Override
    public final void c(b.a.f event) {
        owner.jmdns.a(event.b(), event.c());
    }
}
