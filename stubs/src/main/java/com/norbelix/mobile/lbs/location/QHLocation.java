package com.norbelix.mobile.lbs.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the location SDK's fix (com.norbelix.mobile.lbs.location.QHLocation): a position
 * from the device's android.location.LocationManager, with the province and address line of its
 * geocoded address when the client asked for one.
 */
public class QHLocation implements Parcelable {

    private final double latitude;
    private final double longitude;
    private final String province;
    private final String addrStr;

    QHLocation(double latitude, double longitude, String province, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getAddrStr() {
        return addrStr;
    }

    /**
     * Distance in metres between two points given in degrees, on the WGS84 ellipsoid.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(province);
        dest.writeString(addrStr);
    }

    public static final Creator<QHLocation> CREATOR = new Creator<QHLocation>() {
        @Override
        public QHLocation createFromParcel(Parcel source) {
            return new QHLocation(source.readDouble(), source.readDouble(), source.readString(), source.readString());
        }

        @Override
        public QHLocation[] newArray(int size) {
            return new QHLocation[size];
        }
    };
}
