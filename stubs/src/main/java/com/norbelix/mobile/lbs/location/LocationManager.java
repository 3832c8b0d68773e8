package com.norbelix.mobile.lbs.location;

import android.content.Context;

/**
 * Stand-in for the location SDK's one-off request helper (com.norbelix.mobile.lbs.location
 * .LocationManager): a QHLocationClient of its own that reports to one listener until destory().
 */
public class LocationManager {

    private final QHLocationClient client;
    private IQHLocationListener listener;

    private LocationManager(Context context) {
        client = new QHLocationClient(context);
    }

    public static LocationManager makeInstance(Context context) {
        return new LocationManager(context);
    }

    public void requestLocationUpdates(QHLocationClientOption option, IQHLocationListener listener) {
        destory();
        this.listener = listener;
        client.setLocOption(option);
        client.registerLocationListener(listener);
        client.start();
        client.requestLocation();
    }

    public void destory() {
        client.stop();
        if (listener != null) {
            client.unregisterLocationListener(listener);
            listener = null;
        }
    }
}
