package com.qihoo.sdk.report.objects;

/**
 * A device position in degrees; 0, 0 when none is known.
 */
public class LocationInfo {

    public double latitude;
    public double longitude;
}
