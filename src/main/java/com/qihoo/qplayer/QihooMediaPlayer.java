/*
 * Wraps the base player so that construction, setting a data source, asynchronous preparation and
 * stopping each write a debug log line and then delegate unchanged to the superclass. No state of
 * its own is kept, so call order and player-state rules are those of the base player.
 */
package com.qihoo.qplayer;

import android.content.Context;

import com.qihoo.smart.player.utils.QihooLog;

import java.io.IOException;
import java.util.Map;

public class QihooMediaPlayer extends QMediaPlayer{
    
    private static final String CLASS_NAME = "QihooMediaPlayer";
    
    public QihooMediaPlayer(Context context) {
        super(context);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }
    
    public QihooMediaPlayer(Context context, Object sync) {
        super(context, sync);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }
    
    /**
     * Marked deprecated; the OpenGL flag is passed as is to the matching base constructor.
     */
    @Deprecated
    public QihooMediaPlayer(Context context, boolean enableOpengl) {
        super(context, enableOpengl);
        QihooLog.debug(CLASS_NAME, "QihooMediaPlayer", "QihooMediaPlayer......");
    }
    
    @Override
    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path);
        super.setDataSource(path);
    }
    
    @Override
    public void setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        // The headers are logged through the map's own string form before the call is forwarded;
        // any exception from the base call propagates after the log line has been written.
        QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " headers = " + headers);
        super.setDataSource(path, headers);
    }
    
    @Override
    public void prepareAsync() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "prepareAsync", "prepareAsync......");
        super.prepareAsync();
    };
    
    @Override
    public void stop() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "stop", ".....");
        super.stop();
    }

}
