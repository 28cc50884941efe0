package com.telnodor.Vacuum;

/**
 * A sender whose transfers are let in without asking, stored as JSON by TrustedDevices.
 */
public class TrustedDevice {
    public String deviceID;
    public String deviceName;
    public String deviceFamily;
}
