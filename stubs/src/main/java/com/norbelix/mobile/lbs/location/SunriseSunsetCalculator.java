package com.norbelix.mobile.lbs.location;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in for the location SDK's sunrise and sunset calculator (com.norbelix.mobile.lbs.location):
 * the sunrise equation of the Almanac for Computers (official zenith 90.833°) for a place and a day,
 * in hours of the day at the given offset from UTC.
 */
public class SunriseSunsetCalculator {

    private static final double ZENITH = 90.833;

    private final double latitude;
    private final double longitude;
    private final Date date;
    private final double utcOffsetHours;
    private double sunrise = Double.NaN;
    private double sunset = Double.NaN;
    /** +1 when the sun stays up all day, -1 when it stays down, 0 otherwise. */
    private int allDay;

    public SunriseSunsetCalculator(double latitude, double longitude, Date date, double utcOffsetHours) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.utcOffsetHours = utcOffsetHours;
    }

    public void calculate() {
        int day = local().get(Calendar.DAY_OF_YEAR);
        sunrise = event(day, true);
        sunset = event(day, false);
    }

    public double getSunrise() {
        return sunrise;
    }

    public double getSunset() {
        return sunset;
    }

    public boolean isDaytime() {
        if (allDay != 0) {
            return allDay > 0;
        }
        Calendar c = local();
        double now = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
        return sunrise < sunset ? now >= sunrise && now < sunset : now >= sunrise || now < sunset;
    }

    private Calendar local() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(date.getTime() + (long) (utcOffsetHours * 3600000));
        return c;
    }

    private double event(int day, boolean rising) {
        double lngHour = longitude / 15;
        double t = day + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = mod(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = mod(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra = (ra + Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90) / 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (cos(ZENITH) - sinDec * sin(latitude)) / (cosDec * cos(latitude));
        if (cosH > 1) {
            allDay = -1;
            return Double.NaN;
        }
        if (cosH < -1) {
            allDay = 1;
            return Double.NaN;
        }
        allDay = 0;
        double h = Math.toDegrees(Math.acos(cosH));
        h = (rising ? 360 - h : h) / 15;
        double ut = h + ra - 0.06571 * t - 6.622 - lngHour;
        return mod(ut + utcOffsetHours, 24);
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    private static double mod(double value, double range) {
        double r = value % range;
        return r < 0 ? r + range : r;
    }
}
