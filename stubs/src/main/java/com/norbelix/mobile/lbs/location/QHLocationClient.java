package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (com.norbelix.mobile.lbs.location.QHLocationClient): it
 * asks the device's android.location.LocationManager for updates from the providers its option
 * names and reports each fix, geocoded when the option asks for the address, to its listeners on
 * the main thread.
 */
public class QHLocationClient {

    /** No provider of the option's mode is enabled on the device. */
    private static final int ERROR_NO_PROVIDER = 1;

    /**
     * The last position any client reported.
     */
    public static class LastLocation {
        public static double latitude;
        public static double longitude;
    }

    private final Context context;
    private final android.location.LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IQHLocationListener> listeners = new ArrayList<IQHLocationListener>();
    private QHLocationClientOption option = new QHLocationClientOption();
    private boolean started;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            for (IQHLocationListener l : new ArrayList<IQHLocationListener>(listeners)) {
                l.onProviderStatusChanged(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            for (IQHLocationListener l : new ArrayList<IQHLocationListener>(listeners)) {
                l.onProviderServiceChanged(provider, true);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            for (IQHLocationListener l : new ArrayList<IQHLocationListener>(listeners)) {
                l.onProviderServiceChanged(provider, false);
            }
        }
    };

    public QHLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (android.location.LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(QHLocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void registerLocationListener(IQHLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterLocationListener(IQHLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : providers()) {
            locationManager.requestLocationUpdates(provider, option.getScanSpan(), 0, deviceListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager.removeUpdates(deviceListener);
        }
    }

    /**
     * Reports the newest fix the device already has, or an error when none of the option's
     * providers is enabled; otherwise the next update answers.
     */
    public int requestLocation() {
        if (!started) {
            return -1;
        }
        Location newest = null;
        boolean enabled = false;
        for (String provider : providers()) {
            if (locationManager.isProviderEnabled(provider)) {
                enabled = true;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            }
        }
        final Location found = newest;
        if (found != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    report(found);
                }
            });
        } else if (!enabled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (IQHLocationListener l : new ArrayList<IQHLocationListener>(listeners)) {
                        l.onLocationError(ERROR_NO_PROVIDER);
                    }
                }
            });
        }
        return 0;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        List<String> all = locationManager.getAllProviders();
        QHLocationClientOption.LocationMode mode = option.getLocationMode();
        if ((mode == QHLocationClientOption.LocationMode.Device_Sensors
                || mode == QHLocationClientOption.LocationMode.Hight_Accuracy && option.isOpenGps())
                && all.contains(android.location.LocationManager.GPS_PROVIDER)) {
            providers.add(android.location.LocationManager.GPS_PROVIDER);
        }
        if (mode != QHLocationClientOption.LocationMode.Device_Sensors
                && all.contains(android.location.LocationManager.NETWORK_PROVIDER)) {
            providers.add(android.location.LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private void report(Location location) {
        if (!started) {
            return;
        }
        String province = null;
        String addrStr = null;
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = address.getAdminArea();
                    addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                // no address for this fix
            }
        }
        LastLocation.latitude = location.getLatitude();
        LastLocation.longitude = location.getLongitude();
        QHLocation qhLocation = new QHLocation(location.getLatitude(), location.getLongitude(), province, addrStr);
        for (IQHLocationListener l : new ArrayList<IQHLocationListener>(listeners)) {
            l.onReceiveLocation(qhLocation);
        }
    }
}
