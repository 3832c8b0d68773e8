/*
 * Immutable holder pairing a media duration with a file format string, both checked at
 * construction.
 */
package com.qihoo.qplayer;

public class VideoInfo {

    private int mDuration;
    private String mFileFormat;
    

    /**
     * A negative duration is rejected before any field is set, and a null format becomes an empty
     * string, so getFileFormat never returns null.
     */
    public VideoInfo(int duration, String fileFormat)
            throws IllegalArgumentException {
        if (duration < 0) {
            throw new IllegalArgumentException();
        } 
        mDuration = duration;
        if (fileFormat == null) {
            mFileFormat = "";
        } else {
            mFileFormat = fileFormat;
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public String getFileFormat() {
        return mFileFormat;
    }

    @Override
    public String toString() {
        return "VideoInfo [mDuration=" + mDuration + ", mFileFormat="
                + mFileFormat + "]";
    }

}
