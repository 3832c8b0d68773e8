/*
 * Wraps a native media player behind a Java state machine that follows the Android MediaPlayer
 * state model. Callers first set a source, either a path/URI or a segment list, then call
 * prepareAsync, then start, pause, seekTo and stop, and finish with reset or release. Each public
 * call checks mStates and either forwards to a native method, does nothing, or throws
 * IllegalStateException. Native code reports events through the static postEventFromNative, which
 * queues them on an EventHandler. The handler dispatches them to prepared, completion,
 * seekComplete, bufferingUpdate, error and the AudioTrack helpers, which update state and call the
 * registered listeners. A stream error while the network is up triggers a reload that seeks back
 * to the captured position.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.qihoo.smart.player.utils.AgreementUtil;
import com.qihoo.smart.player.utils.LibUtils;
import com.qihoo.smart.player.utils.NetworkUtils;
import com.qihoo.smart.player.utils.QihooLog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in mStates and is changed both by public calls and by handler callbacks. Only
 * seekComplete and bufferingUpdate are synchronized, so callers and the handler thread are
 * expected to be the same thread.
 */
public class QMediaPlayer {

    private static final String CLASS_NAME = "QMediaPlayer";
    private final int SDK_VERSION = Build.VERSION.SDK_INT;

    public interface OnSeekCompleteListener {
        void onSeekComplete(QMediaPlayer mp);
    }

    public interface OnErrorListener {
        /**
         * The boolean result is not read by any call site in this class; every onError call here
         * ignores it.
         */
        boolean onError(QMediaPlayer mp, int errcode, Object extra);
    }

    public interface OnBufferingUpdateListener {
        /**
         * percent is 0 when buffering begins and 100 when it ends. It is forced to 100 whenever
         * the player is Paused; otherwise it is the value native reports.
         */
        void onBufferingUpdate(QMediaPlayer mp, int percent);
    }

    public interface OnGetTimeListener {
        /**
         * Called from prepared() only when getDuration() is positive. The value is in the same
         * unit as seekTo's msec, because seekTo compares the two directly.
         */
        void onGetTime(int duration);
    }

    public interface OnCompletionListener {
        void onCompletion(QMediaPlayer mp);
    }

    public interface OnPreparedListener {
        void onPrepared(QMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(QMediaPlayer mp, int width, int height);
    }

    public interface OnInfoListener {
        void onInfo(QMediaPlayer mp, Object extra);
    }

    /**
     * Public codes handed to OnErrorListener. They are a different numbering from the private
     * ERROR_* kinds that error() switches on.
     */
    public static class ErrorCode {
        public static final int ERROR_REQUEST_FAILED = 0x00;
        public static final int ERROR_STATE = 0x01;
        public static final int ERROR_STREAM = 0x03;
        public static final int ERROR_LOCK_SURFACE = 0x04;
        public static final int ERROR_SURFACE = 0x05;
        public static final int ERROR_UNKNOWN = 0x06;
    }

    /**
     * Delegates entirely to LibUtils.
     */
    public static boolean isSupport() {
        return LibUtils.isSupport();
    }


    /**
     * Player states
     */
    public enum States {
        /**
         * Idle -> Initialized (setDataSource) -> Preparing (prepareAsync) -> Prepared (native
         * prepared event) -> Started/Paused. Stopped can be prepared again. Error is entered on
         * failures, and End is entered only by release.
         */
        Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped,
        PlaybackCompleted, Error, End
    }

    /**
     * handleMessage treats 0 here as "native player gone" and drops every queued event.
     */
    private int mNativeContext; // accessed by native methods
    /**
     * Null only when no looper could be found. In that case postEventFromNative drops every native
     * event.
     */
    private EventHandler mEventHandler;
    protected Context mContext;
    protected String mPath;


    protected OnErrorListener mOnErrorListener;
    protected OnPreparedListener mOnPreparedListener;
    protected OnSeekCompleteListener mOnSeekCompleteListener;
    protected OnCompletionListener mOnCompletionListener;
    protected OnBufferingUpdateListener mOnBufferingUpdateListener;
    protected OnGetTimeListener mOnGetTimeListener;
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnInfoListener mOnInfoListener;

    protected States mStates;
    /**
     * Records the play/pause request made during a reload; seekComplete applies it once the reload
     * seek finishes.
     */
    protected States mTargetStates;

    /**
     * True from a native seek until seekComplete or error(). While it is set, getCurrentPosition
     * reports mSeekMsec and further seekTo calls are ignored rather than queued.
     */
    private boolean mIsSeeking = false;

    /**
     * Last requested seek target. It is also the value getCurrentPosition substitutes while native
     * has not moved yet.
     */
    private int mSeekMsec;

    /**
     * Last JSON description handed to native; reset clears it to empty.
     */
    private String mJsonStr = "";

    /**
     * Kept across reset. A setDataSource call with null headers leaves the previous map in place.
     */
    private Map<String, String> mHeaders;

    /**
     * True while an automatic recovery seek after a stream error is in flight. During that time
     * start and pause only record mTargetStates.
     */
    private boolean mReloading = false;


    /**
     * Position captured when a stream error arrives; reload() seeks back to it and then zeroes it.
     */
    private int mCurrentMsec;

    @Deprecated
    public QMediaPlayer(Context context, Object obj) {
        // The handler exists before native_setup gets the weak reference, so postEventFromNative
        // has a target as soon as native holds the reference.
        createEventHandler();
        // A WeakReference lets the Java object be collected while native still holds it;
        // postEventFromNative returns quietly once it is cleared.
        native_setup(new WeakReference<QMediaPlayer>(this));

        // Holding the application context keeps the player from pinning a shorter-lived Context,
        // such as an Activity.
        mContext = context.getApplicationContext();
        mStates = States.Idle;
        // The format is static, so every new instance resets it to RGB_565 for all instances.
        setSurfaceImageFormat(ImageFormat.RGB_565);
    }

    @Deprecated
    public QMediaPlayer(Context context, boolean enableOpenGL) {
        QihooLog.debug(CLASS_NAME, "QMediaPlayer", "enableOpenGL = " + enableOpenGL);
        createEventHandler();

        if (enableOpenGL) {
            /**
             * OpenGL rendering stays off on Motorola devices and the X909 model
             */
            String manName = android.os.Build.MANUFACTURER;
            // Two specific device checks, by manufacturer string and by exact model string, force
            // OpenGL rendering off even when it is requested.
            if ("motorola".equals(manName) || android.os.Build.MODEL.equals("X909")) {
                native_setrender(false);
            } else {
                native_setrender(true);
            }

        } else {
            native_setrender(false);
        }
        native_setup(new WeakReference<QMediaPlayer>(this));

        mContext = context.getApplicationContext();
        mStates = States.Idle;

        setSurfaceImageFormat(ImageFormat.RGB_565);
    }

    /**
     * Behaves like the boolean constructor with enableOpenGL true: the same device checks apply,
     * and OpenGL is enabled everywhere else.
     */
    public QMediaPlayer(Context context) {
        createEventHandler();


        String manName = android.os.Build.MANUFACTURER;
        if ("motorola".equals(manName) || android.os.Build.MODEL.equals("X909")) {
            native_setrender(false);
        } else {
            native_setrender(true);
        }

        native_setup(new WeakReference<QMediaPlayer>(this));

        mContext = context.getApplicationContext();
        mStates = States.Idle;

        setSurfaceImageFormat(ImageFormat.RGB_565);
    }


    /**
     * Static native initialization with three empty strings and the SDK level. No constructor here
     * calls it, so callers invoke it themselves.
     */
    public static void staticInit() {
        int callerAndroidVersion = Build.VERSION.SDK_INT;
        QihooLog.debug(CLASS_NAME, "static", "version = " + callerAndroidVersion);

        native_init("", "", "", callerAndroidVersion);
    }

    /**
     * Prefers the calling thread's looper, so native events are delivered on the thread that built
     * the player. It falls back to the main looper when that thread has none.
     */
    private void createEventHandler() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            QihooLog.debug(CLASS_NAME, "createEventHandler", "Use current Thread Looper...");
            mEventHandler = new EventHandler(looper, this);
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                QihooLog.debug(CLASS_NAME, "createEventHandler", "Use Main Thread Looper...");
                mEventHandler = new EventHandler(looper, this);
            } else {
                QihooLog.error(CLASS_NAME, "createEventHandler", "create mEventHandler from null");
                mEventHandler = null;
            }
        }
    }

    public boolean isHardDecoding() {
        return isUseHardware();
    }

    public void enableHardDecode(boolean enable) {
        setHWAccelerate(enable);
    }

    /**
     * Static, so the surface is shared by every instance. A null holder or null surface is only
     * logged and does not detach the current surface.
     */
    public static void setDisplay(SurfaceHolder sh) {

        QihooLog.debug(CLASS_NAME, "setDisplay", "surfaceHolder is null = " + (sh == null));
        if (sh != null && sh.getSurface() != null) {
            _setVideoSurface(sh.getSurface());
        }
    }

    /**
     * Same as setDisplay but takes the Surface directly; a null surface is ignored.
     */
    public static void setSurface(Surface surface) {

        QihooLog.debug(CLASS_NAME, "setSurface", "surface is null = " + (surface == null));
        if (surface != null) {
            _setVideoSurface(surface);
        }

    }

    public void setDataSource(Context context, Uri uri) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        QihooLog.debug(CLASS_NAME, "setDataSource", "uri = " + uri);
        setDataSource(context, uri, null);
    }


    /**
     * Headers are dropped for local files. A URI without a scheme, or with the file scheme, is
     * reduced to its path. Any other scheme, such as http, is passed on as the full string
     * together with the headers.
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        QihooLog.debug(CLASS_NAME, "setDataSource", "uri = " + uri + " headers = " + headers);
        final String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) {
            setDataSource(uri.getPath());
            return;
        }

        setDataSource(uri.toString(), headers);
    }

    public void setDataSource(String path) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path);
        setDataSource(path, null);
    }

    /**
     * An empty or null path throws. Outside Idle the call is only logged and ignored, even though
     * the signature declares IllegalStateException.
     */
    public void setDataSource(String path, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException {
        QihooLog.debug(CLASS_NAME, "setDataSource", "path = " + path + " headers = " + headers);
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        }
        if (mStates == States.Idle) {
            Uri uri = Uri.parse(path);
            // Example: the file URI for /sdcard/a.mp4 is stored as /sdcard/a.mp4, while a network
            // URL is stored unchanged.
            if ("file".equals(uri.getScheme())) {
                mPath = uri.getPath();
            } else {
                mPath = path;
            }

            if (headers != null) {
                mHeaders = headers;
            }

            // mSegments is not cleared here. prepareAsync prefers mPath whenever it is non-empty,
            // so a path set after segments wins.
            mStates = States.Initialized;
        } else {
            QihooLog.error(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()));
        }

    }

    /**
     * offset must lie in [0, segments.length - 1]; with 3 segments, only 0, 1 and 2 are accepted.
     * The checks run only in Idle, and outside Idle the call is just logged.
     */
    public void setDataSource(String[] segments, int offset, Map<String, String> headers) throws IllegalArgumentException {
        QihooLog.debug(CLASS_NAME, "setDataSegments", "segments = " + segments[0] + ", offset = " + offset + ", headers = " + headers);
        if (mStates == States.Idle) {
            if (segments == null || segments.length <= 0) {
                throw new IllegalArgumentException("segments illegal");
            }

            int lastIndex = segments.length - 1;
            if (lastIndex < offset || offset < 0) {
                throw new IllegalArgumentException("offset illegalArgument");
            }

            mSegments = segments;
            mOffset = offset;
            if (headers != null) {
                mHeaders = headers;
            }
            mStates = States.Initialized;
        } else {
            QihooLog.error(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()));
        }

    }

    public void setDataSource(String[] segments, int offset) throws IllegalArgumentException {
        QihooLog.debug(CLASS_NAME, "setDataSegments", "segments = " + segments[0] + " offset = " + offset);
        setDataSource(segments, offset, null);
    }

    public void setDataSource(String[] segments) throws IllegalArgumentException {
        QihooLog.debug(CLASS_NAME, "setDataSegments", "segments = " + segments);
        setDataSource(segments, 0, null);
    }

    /**
     * Headers reach native inside the JSON string, which is why the separate key and value arrays
     * are null.
     */
    protected void internalSetDataSource(String jsonStr) {
        QihooLog.debug(CLASS_NAME, "internalSetDataSource", "path = " + jsonStr);
        mJsonStr = jsonStr;
        _setDataSource(jsonStr, null, null);
    }


    /**
     * A missing source throws IllegalArgumentException before any state check, so this check wins
     * over a bad state.
     */
    public void prepareAsync() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "prepareAsync", "......");
        if (TextUtils.isEmpty(mPath) && mSegments == null) {
            QihooLog.error(CLASS_NAME, "prepareAsync", new IllegalArgumentException("source path illegalArgument"));
            throw new IllegalArgumentException("source path illegalArgument");
        }

        internalPrepareAsync();
    }

    /**
     * Accepts only Initialized or Stopped, so a stopped player can be prepared again from the same
     * stored source.
     */
    private void internalPrepareAsync() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "internalPrepareAsync", ".......");
        if (mStates == States.Initialized || mStates == States.Stopped) {

            try {
                String jsonStr = "";
                // The path takes precedence over segments when both are set.
                if (!TextUtils.isEmpty(mPath)) {
                    jsonStr = AgreementUtil.generateJSON(mPath, mHeaders);
                } else {
                    if (mSegments != null && mSegments.length > 0) {
                        jsonStr = AgreementUtil.generateSegmentJSON(mSegments, mOffset, mHeaders);
                    } else {
                        QihooLog.error(CLASS_NAME, "internalPrepareAsync", "video Path is empty!");
                        // stop() is a no-op in Initialized and Stopped. It runs here only so the
                        // state can move to Error afterwards.
                        stop();
                        mStates = States.Error;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                        }
                        return;
                    }
                }

                QihooLog.debug(CLASS_NAME, "internalPrepareAsync", "jsonStr = " + jsonStr);
                if (!TextUtils.isEmpty(jsonStr)) {
                    internalSetDataSource(jsonStr);
                    // The native return value 0 is treated as failure and anything else as
                    // success.
                    int ret = prepareAsync(0);
                    if (ret == 0) {
                        stop();
                        mStates = States.Error;
                        QihooLog.error(CLASS_NAME, "internalPrepareAsync", "prepareAsync error");
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                        }
                    } else {
                        // Moving to Prepared happens later, when native posts MEDIA_PREPARED and
                        // prepared() runs.
                        mStates = States.Preparing;
                    }
                } else {
                    stop();
                    mStates = States.Error;
                    if (mOnErrorListener != null) {
                        QihooLog.error(CLASS_NAME, "internalPrepareAsync", new IllegalArgumentException("jsonStr is empty"));
                        mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                    }
                }


            } catch (JSONException e) {
                QihooLog.error(CLASS_NAME, "internalPrepareAsync", "video Path is empty!");
                stop();
                mStates = States.Error;
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                }
                return;
            }

        } else {
            QihooLog.error(CLASS_NAME, "internalPrepareAsync", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * From Prepared, Paused or PlaybackCompleted it starts native playback and the AudioTrack.
     * Started is a no-op, and any other state throws.
     */
    public void start() throws IllegalStateException {

        QihooLog.debug(CLASS_NAME, "start", "start............");
        // During a reload the request is only remembered; seekComplete replays it once the reload
        // seek finishes.
        if (mReloading) {
            mTargetStates = States.Started;
        } else if (mStates == States.Prepared || mStates == States.Paused || mStates == States.PlaybackCompleted) {
            // The state is set before the native call, so events posted while _start runs already
            // see Started.
            mStates = States.Started;
            QihooLog.debug(CLASS_NAME, "start", "will Call C start............");
            _start();
            audioPlay();

        } else if (mStates == States.Started) {
            QihooLog.debug(CLASS_NAME, "start", "already  start............");
        } else {
            QihooLog.error(CLASS_NAME, "start", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }

    }

    /**
     * Only Started actually pauses. Paused and Preparing are no-ops, and every other state,
     * including Prepared, throws.
     */
    public void pause() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "pause", "pause............");
        if (mReloading) {
            mTargetStates = States.Paused;
        } else if (mStates == States.Started) {
            _pause();
            audioPause();
            mStates = States.Paused;
        } else if (mStates == States.Paused || mStates == States.Preparing) {
            // do nothing
        } else {
            QihooLog.error(CLASS_NAME, "pause", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }
    }


    /**
     * Prepared, Started, Paused, PlaybackCompleted and Preparing stop natively and move to
     * Stopped. Stopped, Idle, Initialized and Error do nothing. Only End throws, which is why
     * release and reset must not follow a release.
     */
    public void stop() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "stop", "stop............");
        if (mStates == States.Prepared || mStates == States.Started
                || mStates == States.Paused || mStates == States.PlaybackCompleted) {

            QihooLog.debug(CLASS_NAME, "stop", "will call C stop ....");
            _stop();
            audioStop();
            mStates = States.Stopped;
        } else if (mStates == States.Stopped || mStates == States.Idle ||
                mStates == States.Initialized || mStates == States.Error) {
            // do nothing
        } else if (mStates == States.Preparing) {
            _stop();
            audioStop();
            mStates = States.Stopped;
        } else {
            QihooLog.error(CLASS_NAME, "pause", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }


    }

    /**
     * Example: seeking from 10000 to 30000 samples native as 10000 right after _seekTo. Until
     * native reports something other than 10000, this returns 30000, which hides the old position
     * while the seek settles.
     */
    public int getCurrentPosition() {
        if (mIsSeeking) {
            return mSeekMsec;
        } else {

            int curPos = nativeGetCurrentPosition();
            if (curPos == mSeekLastPos) {
                curPos = mSeekMsec;
            }
            return curPos;
        }

    }

    /**
     * Static, and independent of any instance state. Missing keys give 0 and an empty string
     * through optInt and optString. A null native result or a JSON parse error returns null.
     */
    public static VideoInfo getVideoInfo(String path) {

        QihooLog.debug(CLASS_NAME, "getVideoInfo", "path = " + path);
        VideoInfo vi = null;
        String configurl = "";
        String videoInfoStr = "";
        try {
            videoInfoStr = _getVideoInfo(path, configurl);
            if (videoInfoStr != null) {

                JSONObject jsonObject = new JSONObject(videoInfoStr);
                int duration = jsonObject.optInt("duration");
                String format = jsonObject.optString("fileformat");
                vi = new VideoInfo(duration, format);
            } else {
                QihooLog.warn(CLASS_NAME, "getVideoInfo", "native _getVideoInfo return null ");
            }

        } catch (JSONException e) {
            QihooLog.error(CLASS_NAME, "getVideoInfo", "videoInfoStr = " + videoInfoStr, e);
        }

        return vi;
    }

    /**
     * Only Started counts as playing; a paused reload or PlaybackCompleted does not.
     */
    public boolean isPlaying() {
        if (mStates == States.Started) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Native position sampled right after _seekTo. getCurrentPosition compares against it to
     * detect that native has not moved yet.
     */
    private int mSeekLastPos;

    /**
     * Allowed in Prepared, Started, Paused and PlaybackCompleted; any other state throws. A seek
     * issued while one is in flight is dropped, not queued.
     */
    public void seekTo(int msec) throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "seekTo", "msec = " + msec);

        if (mStates == States.Prepared || mStates == States.Started
                || mStates == States.Paused || mStates == States.PlaybackCompleted) {

            if (!mIsSeeking) {

                mSeekMsec = msec;
                int duration = getDuration();
                // Example: with a duration of 60000, seekTo(60000) never reaches native. It fires
                // the seek-complete and completion listeners synchronously on the caller's thread
                // and ends in PlaybackCompleted. When the duration is 0 or negative, every target
                // goes to native.
                if (duration > 0 && msec >= duration) {
                    QihooLog.debug(CLASS_NAME, "seekTo", "msec  > duration ,msec =" + msec + ", duration = " + duration);
                    mIsSeeking = false;
                    if (mOnSeekCompleteListener != null) {
                        QihooLog.debug(CLASS_NAME, "seekTo", "seek Complete");
                        mOnSeekCompleteListener.onSeekComplete(this);
                    }
                    mStates = States.PlaybackCompleted;
                    if (mOnCompletionListener != null) {
                        QihooLog.debug(CLASS_NAME, "seekTo", "play Complete");
                        mOnCompletionListener.onCompletion(this);
                    }
                } else {
                    mIsSeeking = true;
                    QihooLog.debug(CLASS_NAME, "seekTo", "will call C seekto ");
                    _seekTo(msec);

                    // Taken immediately after the native seek, before native has had a chance to
                    // move, so it usually still holds the old position.
                    mSeekLastPos = nativeGetCurrentPosition();
                }
            }
        } else {
            QihooLog.error(CLASS_NAME, "seekTo", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }
    }

    public void release() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "release", "release...........");
        // Release is skipped, and only logged, in End. Otherwise the steps run in order:
        // surface, playback, native player, audio track, then listeners.
        if (mStates != States.End) {
            // cleanSurface is static, so releasing one instance clears the surface shared by all
            // instances.
            cleanSurface();
            stop();
            this._release();

            if (mAudio != null) {
                mAudio.release();
                mAudio = null;
            }

            // Listeners are cleared so that events already queued on the handler invoke no
            // callbacks.
            mOnSeekCompleteListener = null;
            mOnErrorListener = null;
            mOnBufferingUpdateListener = null;
            mOnGetTimeListener = null;

            mOnCompletionListener = null;
            mOnPreparedListener = null;
            mOnVideoSizeChangedListener = null;
            mOnInfoListener = null;
            mStates = States.End;
        } else {
            QihooLog.error(CLASS_NAME, "release", new IllegalStateException(mStates.toString()));
        }

    }

    /**
     * Returns to Idle from any state except End, where stop() throws. It does not clear mHeaders
     * or mOffset.
     */
    public void reset() throws IllegalStateException {
        QihooLog.debug(CLASS_NAME, "reset", "reset begin ...........");
        cleanSurface();
        stop();
        // Drops queued native events, so a prepared or error message from the previous source
        // cannot arrive after the reset.
        mEventHandler.removeCallbacksAndMessages(null);
        mStates = States.Idle;
        mTargetStates = States.Idle;
        mIsSeeking = false;
        mReloading = false;
        mSeekMsec = 0;
        mSeekLastPos = 0;
        mCurrentMsec = 0;
        mPath = "";
        mSegments = null;
        mJsonStr = "";
        QihooLog.debug(CLASS_NAME, "reset", "reset end ...........");
    }

    /**
     * Delegates to native; no state check is made.
     */
    public int getBufferredPosition() {
        return nativeGetBufferredPosition();
    }


    /**
     * Static natives act on the single shared surface and renderer; the instance natives act on
     * this player's native context.
     */
    public static native void cleanSurface();

    private native void nativeSetParameter(String key, String value);

    private static native void _setVideoSurface(Surface sh);

    private static native void detachSurface();

    public static void detachDisplay() {
        detachSurface();
    }

    public native int getVideoWidth();

    public native int getVideoHeight();

    public native int getDuration();

    protected static native String _getVideoInfo(String path, String configUrl);

    /**
     * Returns 0 on failure, as internalPrepareAsync reads it.
     */
    protected native int prepareAsync(int offset);

    protected native int nativeGetCurrentPosition();

    protected native int nativeGetBufferredPosition();

    protected native void nativeSetCacheParams(String dir, int size);

    protected final native void native_setup(Object mediaplayer_this);

    private static final native int native_init(String appKeyPath, String configFlag, String configUrl, int androidVersion);

    /**
     * Hands the newly built track to native code.
     */
    private native void audioTrackReady(AudioTrack audioTrack);

    protected static native void native_setrender(boolean isGLRendered);

    private native void _start() throws IllegalStateException;

    private native void _stop() throws IllegalStateException;

    private native void _pause() throws IllegalStateException;

    private native void _seekTo(int msec) throws IllegalStateException;

    private native void _setDataSource(String path, String[] keys, String[] values);


    private native void _release();

    private native void setHWAccelerate(boolean isHWAccelerate);

    private native boolean isUseHardware();

    public native void setMaxCacheSize(long maxCacheSize);

    /**
     * Built only by newAudioTrack when native posts MEDIA_AUDIO_OPEN. Until then every audio
     * helper is a no-op.
     */
    private AudioTrack mAudio = null;

    /**
     * Static and shared by all instances; each constructor overwrites it with RGB_565.
     */
    private static int mSurfaceImageFormat = 0;

    public static void setSurfaceImageFormat(int imageFormat) {
        QihooLog.debug(CLASS_NAME, "setSurfaceImageFormat", "imageFormat = " + imageFormat);
        mSurfaceImageFormat = imageFormat;
    }

    public static int getSurfaceImageFormat() {
        QihooLog.debug(CLASS_NAME, "getSurfaceImageFormat", "mSurfaceImageFormat = " + mSurfaceImageFormat);
        return mSurfaceImageFormat;
    }


    /**
     * Any previous track is stopped and released first. One channel maps to mono, and any other
     * count maps to stereo; for example, 6 channels become stereo.
     */
    private AudioTrack newAudioTrack(int sampleRateInHz, int channelCount) {
        QihooLog.debug(CLASS_NAME, "newAudioTrack", "rate = " + sampleRateInHz + ", channels = " + channelCount);

        int minBufferSize = 0;
        int channelConfig = channelCount;
        try {

            if (mAudio != null) {
                mAudio.stop();
                mAudio.release();
                mAudio = null;
            }

            if (channelCount == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            }

            // The buffer is twice the platform minimum for 16-bit PCM; a minimum of 3528 bytes
            // gives 7056. Unsupported parameters make getMinBufferSize return a negative error
            // code, which the AudioTrack constructor rejects, so the catch branch handles that
            // case.
            minBufferSize = 2 * AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            QihooLog.debug(CLASS_NAME, "newAudioTrack", "MinBufferSize = " + minBufferSize);


            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC
                    , sampleRateInHz
                    , channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);


        } catch (Exception e) {
            // The fallback retries at 44100 Hz with the channel mask and buffer size worked out
            // again for that rate. It sits outside the try, so its own exception propagates
            // to the caller.
            e.printStackTrace();
            channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            minBufferSize = 2 * AudioTrack.getMinBufferSize(44100, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC
                    , 44100
                    , channelConfig
                    , AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize,
                    AudioTrack.MODE_STREAM);
        }

        // The track is not started here. audioPlay in start() begins playback, or audioFlush does
        // when the state is already Started.
        audioTrackReady(mAudio);
        return mAudio;
    }


    /**
     * Start index into mSegments, checked against its length in setDataSource. It is only read
     * when segments are the source.
     */
    private int mOffset;
    private String[] mSegments;

    /**
     * stop and flush discard queued samples, so after a resume the track plays only data written
     * after the pause.
     */
    private void audioPause() {
        QihooLog.debug(CLASS_NAME, "audioPause", "audioPause.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();
            mAudio.pause();
        }
    }

    private void audioStop() {
        QihooLog.debug(CLASS_NAME, "audioStop", "audioStop.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();
        }
    }

    private void audioPlay() {
        QihooLog.debug(CLASS_NAME, "audioPlay", "audioPlay.........");
        if (mAudio != null) {
            mAudio.play();
        }
    }


    /**
     * Discards queued samples, then puts the track back in step with the player: play if Started,
     * pause if Paused. In any other state it stays stopped.
     */
    private void audioFlush() {
        QihooLog.debug(CLASS_NAME, "audioFlush", "audioFlush.........");
        if (mAudio != null) {
            mAudio.stop();
            mAudio.flush();

            if (mStates == States.Started) {
                mAudio.play();
            } else if (mStates == States.Paused) {
                mAudio.pause();
            }
        }
    }


    /**
     * A non-static inner class, so calls such as newAudioTrack and error act on the enclosing
     * player. mMediaPlayer is read only for the native-context check.
     */
    private class EventHandler extends Handler {
        private final static String CLASS_NAME = "EventHandler";
        QMediaPlayer mMediaPlayer = null;

        public EventHandler(Looper loop, QMediaPlayer player) {
            super(loop);
            mMediaPlayer = player;
        }

        @Override
        public void handleMessage(Message msg) {
            QihooLog.debug(CLASS_NAME, "handleMessage", "msg what is " + msg.what);

            // Covers events that were queued before the native player was torn down.
            if (mMediaPlayer.mNativeContext == 0) {
                QihooLog.debug(CLASS_NAME, "handleMessage", "mediaplayer went away with unhandled events");
                return;
            }

            switch (msg.what) {


                case MEDIA_AUDIO_OPEN: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_AUDIO_OPEN。");
                    // arg1 is the sample rate and arg2 the channel count.
                    newAudioTrack(msg.arg1,
                            msg.arg2);
                    return;
                }
                case MEDIA_AUDIO_FLUSH: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_AUDIO_FLUSH。");
                    audioFlush();
                    break;
                }

                case MEDIA_BUFFING_BEGIN: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_BUFFING_BEGIN。");

                    // Buffering start is reported as 0 percent, and arg2 is passed through as the
                    // speed value.
                    bufferingUpdate(0, msg.arg2);

                    break;


                }
                case MEDIA_BUFFING_END: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_BUFFING_END。");
                    // Buffering end is reported as 100 percent.
                    bufferingUpdate(100, msg.arg2);

                    break;


                }

                case MEDIA_STREAM_END: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_STREAM_END。 ");
                    streamEnd();
                    return;
                }

                case MEDIA_STREAM_ERROR: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_STREAM_ERROR。" + " msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                    // The position is captured before error() so that reload() can seek back to
                    // it. If a seek is in flight, this is the seek target.
                    mCurrentMsec = getCurrentPosition();
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_STREAM_ERROR。mCurrentMsec = " + mCurrentMsec);
                    error(ERROR_STREAM, msg.arg2, msg.obj);
                    return;
                }

                case MEDIA_SURFACE_ERROR: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_SURFACE_ERROR。" + " msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                    error(ERROR_SURFACE, msg.arg2, msg.obj);
                    return;
                }

                case MEDIA_LOCK_SURFACE_ERROR: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_LOCK_SURFACE_ERROR。" + " msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                    error(ERROR_LOCK_SURFACE, msg.arg2, msg.obj);
                    return;
                }

                case MEDIA_PREPARED: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_PREPARED。");
                    prepared();
                    return;
                }

                case MEDIA_PLAYBACK_COMPLETE: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_PLAYBACK_COMPLETE。");
                    completion();
                    return;
                }

                case MEDIA_BUFFERING_UPDATE: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_BUFFERING_UPDATE。");
                    bufferingUpdate(msg.arg1, msg.arg2);
                    return;
                }

                case MEDIA_SEEK_COMPLETE: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_SEEK_COMPLETE。");
                    seekComplete();
                    return;
                }

                case MEDIA_SET_VIDEO_SIZE: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_SET_VIDEO_SIZE。");

                    int width = msg.arg1;
                    int height = msg.arg2;
                    videoSizeChanged(width, height);
                    return;
                }

                case MEDIA_ERROR: {
                    QihooLog.debug(CLASS_NAME, "handleMessage", "MEDIA_ERROR。 msg.arg1 = " + msg.arg1 + ", msg.arg2 = " + msg.arg2);
                    // A generic native error is mapped to the request-failure kind, which is
                    // reported according to network availability.
                    error(ERROR_REQUEST, msg.arg2, msg.obj);

                    return;
                }

                // MEDIA_NOP and every code without a case, such as MEDIA_INFO or the audio
                // play/stop/pause codes, produce no action.
                case MEDIA_NOP:
                    break;
                default: {
                }
            }
        }
    }


    /**
     * When a reload is finishing, the recorded target is applied: Paused pauses, and anything
     * else, including null, starts. Because reload forced the state to Paused, start() succeeds
     * and pause() is a no-op.
     */
    protected synchronized void seekComplete() {
        QihooLog.debug(CLASS_NAME, "seekComplete", "seekComplete.......");
        mIsSeeking = false;
        if (mReloading) {

            mReloading = false;
            if (mTargetStates == States.Paused) {
                pause();
            } else {
                start();
            }
        }

        // A paused player reports full buffering so the UI does not show a buffering state while
        // paused.
        if (mStates == States.Paused && mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
        }

        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    /**
     * Errors suppress updates. While Paused, the listener always gets 100 regardless of percent;
     * for example, a buffering-begin event while paused reports 100, not 0.
     */
    protected synchronized void bufferingUpdate(int percent, int speedKB) {
        QihooLog.debug(CLASS_NAME, "bufferingUpdate", "percent = " + percent + ", bufferSize = " + speedKB);
        if (mStates == States.Error) {
            // do nothing
        } else if (mStates == States.Paused) {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
            }

        } else {
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
            }
        }
    }

    /**
     * Completion is accepted only from Started. Once seekTo has already set PlaybackCompleted, a
     * later native completion is ignored.
     */
    protected void completion() {
        QihooLog.debug(CLASS_NAME, "completion", "completion.......");
        if (mStates == States.Started) {
            mStates = States.PlaybackCompleted;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(this);
            }
        }

    }

    /**
     * Any in-flight seek or reload is abandoned first. Non-stream kinds stop playback and move to
     * Error unless the player is already Stopped. Stream errors keep the current state so that a
     * reload can still be attempted.
     */
    protected void error(int errorKind, int extra, Object value) {
        QihooLog.debug(CLASS_NAME, "error", "what = " + errorKind + ", extra = " + extra + ", obj = " + value);
        mIsSeeking = false;
        if (mReloading) {
            mReloading = false;

        }

        if (mStates != States.Stopped) {
            if (errorKind != ERROR_STREAM) {
                stop();
                mStates = States.Error;
            }
        }

        // errorKind uses the private ERROR_* numbering, not the public ErrorCode values. For
        // example, the private ERROR_STREAM is 1 while ErrorCode.ERROR_STREAM is 3, so the two
        // sets must not be mixed.
        switch (errorKind) {
            case ERROR_REQUEST://请求地址失败
            {
                QihooLog.debug(CLASS_NAME, "error", "ERROR_REQUEST....");
                // A request failure is reported as ERROR_STREAM instead of ERROR_REQUEST_FAILED
                // when the network is down.
                if (NetworkUtils.isAvailable(mContext)) {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, ErrorCode.ERROR_REQUEST_FAILED, 0);
                    }
                } else {
                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, ErrorCode.ERROR_STREAM, 0);
                    }
                }
                break;
            }
            case ERROR_STREAM://播放报错
            {
                QihooLog.debug(CLASS_NAME, "error", "ERROR_STREAM....");
                // A reload is tried only when the state is not Error and the network is available.
                // Otherwise the player ends in Error, and the captured position is discarded.
                if (mStates != States.Error && NetworkUtils.isAvailable(mContext)) {
                    reload();
                } else {
                    stop();
                    mStates = States.Error;
                    mCurrentMsec = 0;

                    if (mOnErrorListener != null) {
                        mOnErrorListener.onError(this, ErrorCode.ERROR_STREAM, 0);
                    }
                }
                break;
            }
            case ERROR_LOCK_SURFACE:
                QihooLog.debug(CLASS_NAME, "error", "ERROR_LOCK_SURFACE....");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_LOCK_SURFACE, 0);
                }
                break;
            case ERROR_SURFACE: {
                QihooLog.debug(CLASS_NAME, "error", "ERROR_SURFACE....");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, ErrorCode.ERROR_SURFACE, 0);
                }
                break;
            }
            // Unknown kinds pass native's extra and value straight through as the listener's error
            // code and payload.
            default:
                QihooLog.debug(CLASS_NAME, "error", "default....");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(this, extra, value);
                }
        }


    }


    /**
     * Forcing Paused lets seekTo pass its state check even if the player was Started. error() has
     * already cleared mIsSeeking, so the seek is not dropped as a duplicate.
     */
    private void reload() {
        QihooLog.debug(CLASS_NAME, "reload", "...........");
        mReloading = true;
        mStates = States.Paused;
        seekTo(mCurrentMsec);
        // Example: a captured position of 45000 with a duration of 60000 starts a native seek, so
        // mReloading stays true until seekComplete. A captured position of 60000 is treated as
        // completion instead, mIsSeeking stays false, and the reload ends at once.
        mReloading = mIsSeeking;
        mCurrentMsec = 0;
    }

    /**
     * Only a player in Preparing advances; a late prepared event after stop or reset is ignored.
     * The duration listener fires before the prepared listener.
     */
    protected void prepared() {
        QihooLog.debug(CLASS_NAME, "prepared", "prepared....... mStates = " + mStates);
        if (mStates == States.Preparing) {
            mStates = States.Prepared;
            int duration = getDuration();
            QihooLog.debug(CLASS_NAME, "prepared", "duration = " + duration);
            if (duration > 0) {
                if (mOnGetTimeListener != null) {
                    mOnGetTimeListener.onGetTime(duration);
                }
            }

            if (mOnPreparedListener != null) {
                QihooLog.debug(CLASS_NAME, "prepared", "mOnPreparedListener != null..................");
                mOnPreparedListener.onPrepared(this);
            } else {
                QihooLog.debug(CLASS_NAME, "prepared", "mOnPreparedListener == null..................");
            }
        }
    }

    public States getState() {
        return mStates;
    }

    /**
     * Only logs; completion is driven by MEDIA_PLAYBACK_COMPLETE instead.
     */
    protected void streamEnd() {
        QihooLog.debug(CLASS_NAME, "streamEnd", "streamEnd.......");
    }

    protected void videoSizeChanged(int width, int height) {
        QihooLog.debug(CLASS_NAME, "videoSizeChanged", "width = " + width + ", height = " + height);
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height);
        }
    }

    /**
     * Each setter replaces the previous listener, and null clears it.
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener lsnr) {
        mOnSeekCompleteListener = lsnr;
    }

    public void setOnErrorListener(OnErrorListener lsnr) {
        mOnErrorListener = lsnr;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener lsnr) {
        mOnBufferingUpdateListener = lsnr;
    }

    public void setOnGetTimeListener(OnGetTimeListener lsnr) {
        mOnGetTimeListener = lsnr;
    }

    public void setOnCompletionListener(OnCompletionListener lsnr) {
        mOnCompletionListener = lsnr;
    }

    public void setOnPreparedListener(OnPreparedListener lsnr) {
        mOnPreparedListener = lsnr;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener lsnr) {
        mOnVideoSizeChangedListener = lsnr;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    // Message codes posted from the native player
    private static final int MEDIA_NOP = 0;
    /**
     * These what codes must match the values native passes to postEventFromNative. Codes without a
     * case in handleMessage are ignored.
     */
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_LOCK_SURFACE_ERROR = 1011;
    private static final int MEDIA_SURFACE_ERROR = 1010;
    private static final int MEDIA_STREAM_ERROR = 1009;
    private static final int MEDIA_STREAM_END = 1007;
    private static final int MEDIA_BUFFING_END = 1006;
    private static final int MEDIA_BUFFING_BEGIN = 1005;
    private static final int MEDIA_AUDIO_OPEN = 1004;
    private static final int MEDIA_AUDIO_FLUSH = 1003;
    private static final int MEDIA_AUDIO_PLAY = 1002;
    private static final int MEDIA_AUDIO_STOP = 1001;
    private static final int MEDIA_AUDIO_PAUSE = 1000;
    private static final int MEDIA_TIMED_TEXT = 99;

    // Internal error kinds passed to error()
    private static final int ERROR_REQUEST = 0;
    /**
     * Used only inside this class and kept apart from the public ErrorCode values.
     */
    private static final int ERROR_STREAM = 1;
    private static final int ERROR_SURFACE = 2;
    private static final int ERROR_LOCK_SURFACE = 3;


    /**
     * Called by native code with the weak reference given to native_setup. The event is dropped
     * when the reference is null or cleared, or when there is no handler. Otherwise it is posted
     * unchanged as what/arg1/arg2/obj, so processing runs on the handler's looper thread and not
     * on the native thread.
     */
    private static void postEventFromNative(Object mediaplayer_ref,
                                            int what, int arg1, int arg2, Object obj) {
        if (mediaplayer_ref == null) {
            return;
        }

        QMediaPlayer mediaplayer = (QMediaPlayer) ((WeakReference) mediaplayer_ref)
                .get();
        if (mediaplayer == null) {

            return;
        }


        if (mediaplayer.mEventHandler != null) {
            Message m = mediaplayer.mEventHandler.obtainMessage(what, arg1,
                    arg2, obj);
            mediaplayer.mEventHandler.sendMessage(m);
        }
    }


}
