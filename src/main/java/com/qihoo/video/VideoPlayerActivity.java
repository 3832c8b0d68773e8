/*
 * Full-screen landscape activity that plays either a direct video URL or a web page whose video it
 * sniffs. For a web URL it shows a progress view and loads the page in VideoSnifferView; when the
 * sniffer reports a video through onVideoFound, it switches to PlayerView. PlayerView.init runs at
 * most once per activity instance; once PlayerView reports readiness through onPlayViewInited, the
 * activity passes the URL and skip time and starts loading. show() keeps exactly one of the four
 * views visible. A connectivity receiver, registered between onStart and onStop, shows the
 * network-failure view when no video URL is known and the network is down; tapping that view
 * retries.
 */
package com.qihoo.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.smart.player.utils.LibUtils;
import com.qihoo.smart.player.utils.NetworkUtils;
import com.qihoo.smart.videoplayer.PlayerView;
import com.qihoo.smartvideoplayer.R;

public class VideoPlayerActivity extends Activity implements PlayerView.PlayerViewListener, VideoSnifferView.VideoSnifferCallback {

    public static final int URL_TYPE_WEB = 0;
    public static final int URL_TYPE_VIDEO = 1;

    public static final String KEY_URL = "key.url";
    public static final String KEY_URL_TYPE = "key.url.type";

    public static final String TAG = VideoPlayerActivity.class.getSimpleName();

    private VideoSnifferView mVideoSnifferView = null;

    private PlayerView mVideoPlayerView = null;

    private View mProgressView = null;

    private View mNetworkFailView;

    private final NetworkMonitor mNetworkMonitor = new NetworkMonitor();

    private boolean mVideoPlayerInited = false; // mVideoPlayerView.init()只能执行一次

    private String mUrl;    //传入的原始内容

    /**
     * Either URL_TYPE_WEB or URL_TYPE_VIDEO; a missing extra defaults to web.
     */
    private int mUrlType;

    /**
     * Stays empty until a video is known; NetworkMonitor checks it to decide whether to show the
     * failure view.
     */
    private String mVideoUrl = "";

    private String mVideoTitle = "";

    /**
     * Passed to initVideoParam as its fourth argument; a direct video URL always uses 0.
     */
    private int mVideoSkipTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores the two keys written in onSaveInstanceState instead of rereading the intent.
        if (savedInstanceState != null) {
            initDataFromBundel(savedInstanceState);
        } else {
            initDataFromIntent();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        changeFullScreen(true);

        setContentView(R.layout.activity_video_player);

        // initUi needs the inflated layout for findViewById, and loadVideo needs the views initUi
        // looks up, so this order is required.
        initUi();

        loadVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped until the player has been initialised once.
        if (mVideoPlayerInited) {
            mVideoPlayerView.unlockScreen();
        }
    }

    private void initUi() {
        mVideoSnifferView = (VideoSnifferView) findViewById(R.id.web_view);
        mVideoSnifferView.setCallback(getApplicationContext(), this);
        mVideoSnifferView.setVisibility(View.GONE);

        mVideoPlayerView = (PlayerView) findViewById(R.id.video_player_view);
        mVideoPlayerView.setVisibility(View.GONE);
        mProgressView = findViewById(R.id.progress_view);
        mProgressView.setVisibility(View.VISIBLE);
        mNetworkFailView = findViewById(R.id.network_fail_view);

        mNetworkFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadVideo();
            }
        });
        mNetworkFailView.setVisibility(View.GONE);
    }

    private void loadVideo() {
        // Web URLs go to the sniffer; anything else is played directly, with title and skip time
        // reset.
        if(mUrlType == URL_TYPE_WEB) {
            show(mProgressView);
            mVideoSnifferView.loadUrl(mUrl);
        } else {
            mVideoUrl = mUrl;
            mVideoSkipTime = 0;
            mVideoTitle = "";
            showVideoPlayerView();
        }
    }

    private void reloadVideo() {

        // With the network down, the progress view shows for 500 ms before the failure view
        // returns.
        if (NetworkUtils.isAvailable(this)) {
            loadVideo();

        } else {
            show(mProgressView);
            mNetworkFailView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show(mNetworkFailView);
                }
            },500);

        }
    }

    private void changeFullScreen(boolean on) {
        Window window = getWindow();
        if (on) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    private void stopPlayVideo() {
        mVideoPlayerView.stop();
    }

    @Override
    public void onVideoFound(String videoUrl, String videoTitle, int videoSkipTime) {
        mVideoUrl = videoUrl;
        mVideoTitle = "";
        mVideoSkipTime = videoSkipTime;

        // This callback comes from the sniffer's JavaScript bridge, so the view change is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showVideoPlayerView();
            }
        });

    }

    private void showVideoPlayerView() {
        show(mVideoPlayerView);

        // The first call initialises the player with the display height then width; later calls
        // restart playback directly, but only when LibUtils.isLibraryExist reports true, otherwise
        // nothing starts.
        if (!mVideoPlayerInited) {
            mVideoPlayerInited = true;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mVideoPlayerView.init(getApplicationContext(), dm.heightPixels, dm.widthPixels, this);
        } else {
            boolean exist = LibUtils.isLibraryExist(getApplicationContext(), "");
            if (exist) {
                onPlayViewInited();
            }
        }
    }

    @Override
    public void onPlayViewInited() {
        show(mVideoPlayerView);
        mVideoPlayerView.initVideoParam(mVideoUrl, mVideoTitle, false, mVideoSkipTime, 0);
        mVideoPlayerView.loadVideo();
    }

    @Override
    public void onPlayViewEnd(int endCode) {
        // The end code is ignored; every end stops playback and leaves through onBackPressed.
        onBackPressed();
    }

    @Override
    public void onPlayViewExecuteJs(String js) {
        if (mVideoSnifferView != null) {
            mVideoSnifferView.executeJs(js);
        }
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before super finishes the activity.
        stopPlayVideo();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the player view's receivers and drops its progress messages.
        mVideoPlayerView.end(0);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // Volume keys go to the player, true meaning down, and its result decides whether the key
        // counts as handled; other keys use default handling.
        if (mVideoPlayerView != null && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            res = mVideoPlayerView.adjustVideo(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN);
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new extras, so the reload uses the new
        // URL.
        setIntent(intent);
        initDataFromIntent();
        loadVideo();
    }

    private void initDataFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            initDataFromBundel(i.getExtras());
        }
    }

    private void initDataFromBundel(Bundle b) {
        if (b != null) {
            // A null bundle leaves the current type and URL unchanged.
            mUrlType = b.getInt(KEY_URL_TYPE, URL_TYPE_WEB);
            mUrl = b.getString(KEY_URL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_URL_TYPE, mUrlType);
        outState.putString(KEY_URL, mUrl);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerNetworkMonitor();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterNetworkMonitor();
    }

    private void registerNetworkMonitor() {
        // Unregistering first avoids a double registration; unregisterReceiver throws
        // IllegalArgumentException when not registered, which the empty catch swallows.
        unregisterNetworkMonitor();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkMonitor, filter);
    }

    private void unregisterNetworkMonitor() {
        try {
            unregisterReceiver(mNetworkMonitor);
        } catch (Exception e) {
        }
    }

    /**
     * A view that is not one of the four hides all of them.
     */
    private void show(View v) {
        mVideoSnifferView.setVisibility(mVideoSnifferView == v ? View.VISIBLE : View.GONE);
        mVideoPlayerView.setVisibility(mVideoPlayerView == v ? View.VISIBLE : View.GONE);
        mProgressView.setVisibility(mProgressView == v ? View.VISIBLE : View.GONE);
        mNetworkFailView.setVisibility(mNetworkFailView == v ? View.VISIBLE : View.GONE);
    }

    public static void launchByWebUrl(Context context, String url) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        // SINGLE_TOP with CLEAR_TOP sends a launch to an existing instance through onNewIntent
        // rather than stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(KEY_URL_TYPE, URL_TYPE_WEB);
        i.putExtra(KEY_URL, url);
        context.startActivity(i);
    }

    public static void launchByVideoUrl(Context context, String url) {
        Intent i = new Intent(context, VideoPlayerActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra(KEY_URL_TYPE, URL_TYPE_VIDEO);
        i.putExtra(KEY_URL, url);
        context.startActivity(i);
    }

    protected class NetworkMonitor extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only ever shows the failure view; a reconnect does not hide it, the user taps to
            // retry.
            if(TextUtils.isEmpty(mVideoUrl) && !NetworkUtils.isAvailable(context)) {
                show(mNetworkFailView);
            }
        }
    }

}
