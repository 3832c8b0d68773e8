package com.norbelix.mobile.lbs.location;

/**
 * Stand-in for the location SDK's client listener (com.norbelix.mobile.lbs.location): the callbacks
 * QHLocationClient and LocationManager deliver, the same six as InnLocationListener without the
 * RemoteException.
 */
public interface IQHLocationListener {

    void onReceiveLocation(QHLocation location);

    void onReceiveCompass(float direction);

    void onProviderServiceChanged(String provider, boolean enable);

    void onProviderStatusChanged(String provider, int status);

    void onGpsSatelliteStatusChanged(int satellite);

    void onLocationError(int code);
}
