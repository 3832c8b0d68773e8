package com.qihoo.smart.mediaplayer.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.qihoo.qplayer.QMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video SDK's player view (com.qihoo.smart.mediaplayer.view.QihooVideoView), whose
 * native decoder is device code: Android's VideoView plays the given URLs one after another as the
 * segments of one video and reports to the QMediaPlayer listeners (their player argument is null,
 * as there is no QMediaPlayer behind it): prepared (playback then starts), buffering percent, info
 * ("what,extra"), errors, and completion after the last segment.
 */
public class QihooVideoView extends VideoView {

    private final List<String> sources = new ArrayList<String>();
    private int segment;
    private boolean prepared;
    private QMediaPlayer.OnInfoListener infoListener;
    private QMediaPlayer.OnPreparedListener preparedListener;
    private QMediaPlayer.OnCompletionListener completionListener;
    private QMediaPlayer.OnErrorListener errorListener;
    private QMediaPlayer.OnBufferingUpdateListener bufferListener;

    public QihooVideoView(Context context) {
        super(context);
        init();
    }

    public QihooVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QihooVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        if (bufferListener != null) {
                            bufferListener.onBufferingUpdate(null, percent);
                        }
                    }
                });
                start();
                if (preparedListener != null && segment == 0) {
                    preparedListener.onPrepared(null);
                }
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (segment + 1 < sources.size()) {
                    play(segment + 1);
                } else if (completionListener != null) {
                    completionListener.onCompletion(null);
                }
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return errorListener != null && errorListener.onError(null, what, extra);
            }
        });
        super.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(null, what + "," + extra);
                }
                return false;
            }
        });
    }

    public void setDataSource(ArrayList<String> urls) {
        sources.clear();
        if (urls != null) {
            sources.addAll(urls);
        }
        if (!sources.isEmpty()) {
            play(0);
        }
    }

    private void play(int index) {
        segment = index;
        prepared = false;
        setVideoPath(sources.get(index));
    }

    public void setOnInfoListener(QMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    public void setOnPreparedListener(QMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletetionListener(QMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    public void setOnErrorListener(QMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    public void setOnBufferListener(QMediaPlayer.OnBufferingUpdateListener l) {
        bufferListener = l;
    }

    public int getBufferredPosition() {
        return (int) ((long) getDuration() * getBufferPercentage() / 100);
    }

    public boolean isInPlaybackState() {
        return prepared;
    }

    public void stop() {
        prepared = false;
        stopPlayback();
    }

    /**
     * Stops playback; the sources stay and setDataSource starts again.
     */
    public void reset() {
        stop();
    }
}
