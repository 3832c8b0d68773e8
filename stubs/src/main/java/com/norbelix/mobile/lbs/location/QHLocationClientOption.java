package com.norbelix.mobile.lbs.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the location SDK's request options (com.norbelix.mobile.lbs.location): which
 * providers to use, how often to report, whether to look up the address.
 */
public class QHLocationClientOption implements Parcelable {

    public enum LocationMode {
        /** GPS and network positioning. */
        Hight_Accuracy,
        /** Network positioning only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors
    }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private int scanSpan;
    private boolean isNeedAddress;
    private boolean openGps;

    public QHLocationClientOption() {
    }

    public QHLocationClientOption(LocationMode mode) {
        locationMode = mode;
    }

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    /**
     * Milliseconds between two reports.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    LocationMode getLocationMode() {
        return locationMode;
    }

    int getScanSpan() {
        return scanSpan;
    }

    boolean isNeedAddress() {
        return isNeedAddress;
    }

    boolean isOpenGps() {
        return openGps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationMode.ordinal());
        dest.writeInt(scanSpan);
        dest.writeInt(isNeedAddress ? 1 : 0);
        dest.writeInt(openGps ? 1 : 0);
    }

    public static final Creator<QHLocationClientOption> CREATOR = new Creator<QHLocationClientOption>() {
        @Override
        public QHLocationClientOption createFromParcel(Parcel source) {
            QHLocationClientOption option = new QHLocationClientOption(LocationMode.values()[source.readInt()]);
            option.scanSpan = source.readInt();
            option.isNeedAddress = source.readInt() != 0;
            option.openGps = source.readInt() != 0;
            return option;
        }

        @Override
        public QHLocationClientOption[] newArray(int size) {
            return new QHLocationClientOption[size];
        }
    };
}
