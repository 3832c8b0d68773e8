/*
 * Full-screen player overlay that inflates its layout into this RelativeLayout and makes sure the
 * native decoder library is loaded, downloading and unzipping a plugin archive when it is absent.
 * Once a video view exists, it hands the source list to that view and reacts to player callbacks
 * for prepare, buffering, completion and errors. A handler-driven loop refreshes the seek bars
 * about once per second. Touch gestures map horizontal drags to seeks and vertical drags to
 * volume. Battery, clock and network receivers are registered during init and released by end. The
 * host must call init before initVideoParam and loadVideo, and must call end when leaving.
 */
package com.qihoo.smart.videoplayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.smart.mediaplayer.view.QihooVideoView;
import com.qihoo.smart.player.utils.LibUtils;
import com.qihoo.smart.player.utils.QihooLog;
import com.qihoo.smartvideoplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 播放器视图层 - 显示播放界面、控制条、处理控制条的事件
public class PlayerView extends RelativeLayout implements DownloadListener {
	private static final String TAG = PlayerView.class.getSimpleName();
	
	/**
	 * Built once when the class loads; the page-side call is guarded, so running the script does
	 * nothing if the page has no player object. Completion picks this script when the skip-ad
	 * button is active; the exit script is used otherwise and by both back buttons.
	 */
	public static final String mPostSkipadScript = String.format(Locale.CHINESE, "if (window.__qihoo_player) { __qihoo_player.postevent('%s', '%s', %d); } ", "", "skip_ad", 0);	// 跳到广告结束帧执行的脚本
	public static final String mPostExitScript = String.format(Locale.CHINESE, "if (window.__qihoo_player) { __qihoo_player.postevent('%s', '%s', %d); } ", "", "onquit", 0);	// 退出播放器之前执行的脚本
	
	private static final int FADE_OUT = 1;						// MESSAGE: 取消显示菜单
	private static final int SHOW_PROGRESS = 2;					// MESSAGE: 显示进度条
	private static final int LOAD_VIDEO = 3;					// MESSAGE: 加载视频
	private static final int HIDE_VOLUMN = 4;	                // MESSAGE: 隐藏音量条
    private static final int HIDE_CONTROLS = 5;               	// MESSAGE: 隐藏操作条
    /**
     * The slide mode is kept in mLastSlideMode. Once a scroll picks volume or progress, later
     * scroll events of the same gesture stay in that mode until endGesture resets it to
     * SLIDE_MODE_NONE.
     */
    private static final int SLIDE_MODE_NONE = 0;				// 手势模式: 未定义
	private static final int SLIDE_MODE_VOLUMN = 1;				// 手势模式: 音量
	private static final int SLIDE_MODE_PROGRESS = 2;			// 手势模式: 进度
	
	private Context mContext = null;							// 全局Context对象
	private PlayerViewListener mViewListener = null;			// 调用者自定义的额外接口

	private ArrayList<String> mVideoSources = null;				// 要播放的视频
	private String mVideoName = "";								// 要播放的视频的名称
	private boolean mShouldCrack = false;						// 调用者传入的破解标志
	private int mSkipAdTime = 0;                				// 点播视频广告时间，单位s
	private boolean mShouldSkipAd = false;						// 当前视频是否显示"跳过广告"按钮
	/**
	 * Threshold in milliseconds. A duration at or below it is treated as live: the progress bar is
	 * disabled, seek gestures are ignored and the skip-ad button stays hidden.
	 */
	private int mVideoStreamVideoDuration = 1000;				// 直播视频时长控制阀值
	
	private View mViewCtrlTop = null;							// 头部操作条
	private TextView mViewFileName = null;						// 头部文件名
	private TextView mViewDateTime = null;						// 头部日期
	private ImageView mViewBattery = null;						// 头部电量
	private ImageView mViewWifi = null;							// 头部Wifi信号
	private TextView mViewTitleSpeed = null;					// 头部网络速度
	private View mViewBack = null;								// 头部后退按钮
	private View mViewProgressTv = null;						// 正在滑动进度的提示
	private TextView mViewProgressTvImg = null;					// 进度滑动提示图片
	private TextView mViewProgressTvCurrent = null;				// 进度滑动提示 - 当前播放时间
	private TextView mViewProgressTvTotal = null;				// 进度滑动提示 - 总播放时间
	private ViewStub mViewBuffer = null;                    	// 缓冲中显示
	private TextView mViewBufferSpeed = null;					// 缓冲中 - 显示视频下载速度
	private TextView mViewBufferPercent = null;					// 缓冲中 - 显示视频下载百分比

	private VerticalSeekBar mViewPopupVolumeSeekbar = null;		// 垂直音量进度条
	private TextView mViewPopupVolumeText = null;				// 垂直音量的文本显示

	private ImageButton mViewVolumnButton = null;				// 音量调节按钮
	private View mViewPopupVolume = null;						// 音量调节布局视图

	private View mViewCtrlBottom = null;						// 底部操作框布局视图
	private View mViewLock = null;								// 加锁按钮
	private ImageView mViewSkipAd = null;						// "跳过广告"按钮
	private SeekBar mViewProgress = null;						// 播放进度条
	private TextView mViewEndTime = null;						// 底部播放结束时间
	private TextView mViewCurrentTime = null;					// 底部播放时间

	private ImageButton mViewPauseButton = null;				// 播放暂停按钮

	private View mViewLoading = null;                   		// 加载中布局
	private TextView mViewLoadingPercent = null;				// 加载中的文本提醒显示
	private TextView mViewLoadingSpeed = null;					// 显示插件下载百分比

	private ViewStub mVideoViewStub = null;                 	// QihooVideoView异步加载控件
	private QihooVideoView mVideoView = null;					// 播放器主窗口

	private View mViewNetworkFail = null;						// 网络不通、缓冲失败界面

	private View mViewVolumnGesture = null;						// 音量等级图标和进度条布局
	private ImageView mViewVolumnGestureImg = null;				// 音量调节布局的"调节音量"和"音量开关"图标
	private ImageView mViewVolumnGestureState = null;			// 音量调节布局的"音量级别"监视器和"音量控制"图标

	private View mViewLockedState = null;						// 锁定屏幕状态

	private SeekBar mViewBottomProgress = null;					// 锁屏时显示的底部播放进度条

	private AudioManager mAudioManager = null;					// 系统的音量控制对象
	private BroadcastReceiver mBatteryLevelReceiver = null;		// 电池电量状态接收器
	private BroadcastReceiver mTimeReceiver = null;				// 时间广播接收器
	private BroadcastReceiver mNetworkStateReceiver = null;		// 网络状态接收器

	/**
	 * While true, setProgress and the SHOW_PROGRESS loop stop moving the seek bar so they do not
	 * fight the user's thumb.
	 */
	private volatile boolean mDragging;							// 是否正在播放滑动中
	private volatile boolean mViewControlsVisiable = false;		// 操作条是否显示
	private volatile boolean mViewLocked = false;				// 当前是否加锁
	private volatile boolean mViewLockVisiable = false;			// 锁按钮是否显示
	/**
	 * Set in onPrepared. Seek bars use a 0–1000 scale, so this value converts permille into
	 * milliseconds.
	 */
	private long mDuration;										// 视频总时间
	
    private GestureDetector mGestureDetector = null;			// 手势探测器
    private int mWindowWidth = 0;								// 窗口宽度
    private int mWindowHeight = 0;								// 窗口高度
	private int mLastVolumn = 0;								// 记录最后的音量值
	private int mLastSlideMode = 0;								// 记录最后的使用手势类型
	private boolean mProgressSlideEnable = false;				// 进度滑动是否激活
	/**
	 * Offset in whole seconds of the seek previewed by the current horizontal drag; endGesture
	 * applies it only when mProgressSlideEnable is set.
	 */
	private long mProgressSlideTime = 0;						// 进度滑动时长
	private String mVideoPluginDownloadUrl = "";				// 视频解码插件下载
	private String mVideoPluginLocalPath = "";					// 视频解码插件本地存储路径
	/**
	 * The downloader reports back through this view's DownloadListener methods, which post the
	 * matching runnable below.
	 */
	private FileDownloader mVideoDownload = new FileDownloader(this);	// 用于下载视频插件
	private int mVideoDownloadPercent = 0;						// 下载百分比记录
	/**
	 * Bound to the looper of the thread that constructs the view. Download callbacks post their UI
	 * updates here instead of touching views directly.
	 */
	private Handler mDownloadHandler = new Handler();			// 更新下载相关控件
	
	private Runnable mDownloadRunnable = new Runnable() {		// 解压视频解码器
		@Override
		public void run() {
			// 显示解压提示
			mViewLoadingPercent.setText("加载成功");
			// Runs on mDownloadHandler after a successful download. It unzips the plugin into
			// LibUtils.libPath, loads the library unless the shared flag says it is already
			// loaded, and then builds the video view and starts loading.
			mViewLoadingSpeed.setText("");

			// 解压文件调用
			int ret = unZip(mVideoPluginLocalPath, LibUtils.libPath);
			// unZip returns 0 on success and -1 on any exception; it also deletes the archive
			// either way.
			if (0 == ret) {
				// 解压成功，加载解码器
				if (false == GlobalVars.mLibLoaded) {
					// Guarded by the process-wide GlobalVars.mLibLoaded flag, so the library load
					// and QMediaPlayer.staticInit run at most once, whichever path gets there
					// first.
					boolean loadSuccess = LibUtils.loadCommonLibrary();
					if (loadSuccess) {
						QMediaPlayer.staticInit();
						GlobalVars.mLibLoaded = true;
					}
				}
			}

			// 初始化加载完毕，开始播放
			if (GlobalVars.mLibLoaded) {
				// Decided by the flag rather than by ret, so playback proceeds whenever the
				// library is loaded. The video view must exist before LOAD_VIDEO is handled.
				initVideoView();
				mViewLoadingPercent.setText("");
				mViewCtrlTop.setVisibility(View.VISIBLE);
				mViewCtrlBottom.setVisibility(View.VISIBLE);
				mViewLoading.setVisibility(View.GONE);
				// Sent as a message, so setDataSource runs after this runnable returns and after
				// the bars and loading view have changed.
				mHandler.sendEmptyMessage(LOAD_VIDEO);
			} else {
				mViewLoadingPercent.setText("加载失败");
			}

			// 删除插件文件
			File file = new File(mVideoPluginLocalPath);
			// Second cleanup of the archive path, in case unZip never reached its own delete.
			if(file.exists()){
				file.delete();
			}
		}			
	};

	private Runnable mDownloadingRunnable = new Runnable() {	// 显示下载进度百分比
		@Override
		public void run() {
			// mVideoDownloadPercent is an integer 0–100 computed in onDownloadProgress, shown with
			// a percent sign, e.g. "25%".
			mViewLoadingSpeed.setText(String.format("%d%%", mVideoDownloadPercent));
		}
	};

	private Runnable mDownloadFailRunnable = new Runnable() {	// 显示下载失败界面
		@Override
		public void run() {
			// Failure shows the network-fail view; tapping that view restarts the download through
			// the listener set in initViews.
			mViewLoadingPercent.setText("加载失败");
			mViewLoadingSpeed.setText("");
			
			// 删除插件文件
			File file = new File(mVideoPluginLocalPath);
			if(file.exists()){
				file.delete();
			}
			mViewLoading.setVisibility(View.GONE);
			mViewBuffer.setVisibility(View.INVISIBLE);
			mViewNetworkFail.setVisibility(View.VISIBLE);
			hideControls();
			hideLocks();
		}		
	};
	
	/**
	 * Runs on the constructing thread's looper; end() clears every pending message and runnable on
	 * it.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {		// 一般性线程处理函数
		@Override
		public void handleMessage(Message msg) {
			long pos;
			switch (msg.what) {
			case FADE_OUT:
				break;
			case SHOW_PROGRESS:
				// The refresh loop reschedules itself only while the user is not dragging. The
				// delay lines the next tick up with the next whole second of playback: position
				// 12,340 ms gives 1000 − 340 = 660 ms. When setProgress returns 0 (no video view
				// yet, or dragging) the delay is 1000 ms.
				pos = setProgress();
				if (!mDragging) {
					msg = obtainMessage(SHOW_PROGRESS);
                    sendMessageDelayed(msg, (1000 - (pos % 1000)));
					updatePausePlay();
				}
				break;
			case LOAD_VIDEO:
				// mVideoView must already be inflated; mDownloadRunnable sends this message only
				// after calling initVideoView.
				mVideoView.setDataSource(mVideoSources);
				break;
			case HIDE_VOLUMN:
				break;
            case HIDE_CONTROLS:
                // Scheduled 4 s after onPrepared when the bars are showing.
                hideControls();
                hideLocks();
                break;				
			default:
				break;
			}
		}
	};

	/**
	 * listener for click to change SeekBar's value.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		// Marks dragging and stops the refresh loop so the thumb is not overwritten;
		// onStopTrackingTouch restarts the loop.
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mDragging = true;
			mViewProgressTv.setVisibility(View.VISIBLE);
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser) {
				// We're not interested in programmatically generated changes to
				// the progress bar's position.
				return;
			}

			// Progress is permille of mDuration. With a duration of 120,000 ms and progress 250,
			// the preview target is 30,000 ms. Only the tip text changes here; the seek happens on
			// release.
			long newposition = (mDuration * progress) / 1000;
			String time = StringUtils.generateTime(newposition);
			String timeTotal = StringUtils.generateTime(mDuration);
			// The forward or backward icon depends on whether the target is beyond the current
			// playback position.
			if (newposition > mVideoView.getCurrentPosition()) {
				mViewProgressTvImg.setBackgroundResource(R.drawable.qh_mediacontroller_progressbar_dragtip_forward);
			} else {
				mViewProgressTvImg.setBackgroundResource(R.drawable.qh_mediacontroller_progressbar_dragtip_backward);
			}
			mViewProgressTvCurrent.setText(time);
			mViewProgressTvTotal.setText(timeTotal);
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mViewProgressTv.setVisibility(View.GONE);
			// A single seek on release, using the same permille-to-ms conversion as the preview.
			mVideoView.seekTo((int) (mDuration * bar.getProgress() / 1000));
			mHandler.removeMessages(SHOW_PROGRESS);
			mDragging = false;
			// The loop restarts after 500 ms; removing pending messages first keeps a single
			// refresh chain.
			mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 500);
		}
	};

	/**
	 * The popup volume bar uses the same 0–1000 scale as the progress bar.
	 */
	private SeekBar.OnSeekBarChangeListener mSeekVolListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			QihooLog.debug(TAG, "onProgressChanged", String.format("Vol Seek, Progress[%d], fromuser[%s]",
					progress, (fromUser ? "YES" : "NO")));
			if (fromUser) {
				final int iMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Permille mapped to stream steps and truncated, e.g. max 15 and progress 500 give
				// 7.
				final int iVolume = (int) ((float) progress * iMaxVolume / 1000.0f);
				// FLAG_SHOW_UI also brings up the system volume UI, in addition to this view's own
				// indicator from showVolToast.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, AudioManager.FLAG_SHOW_UI);
				showVolToast();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private View.OnClickListener mPauseListener = new View.OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	/**
	 * Enables the pause button and seek bar, which initViews disabled, hides the loading view,
	 * reads the duration and then switches between live and on-demand mode.
	 */
	private QMediaPlayer.OnPreparedListener mPreparedListener = new QMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(QMediaPlayer mediaPlayer) {
			setEnabled(true);
			mViewEndTime.setVisibility(View.VISIBLE);
			mViewCurrentTime.setVisibility(View.VISIBLE);
			mViewLoading.setVisibility(View.INVISIBLE);
			// Restarts the auto-hide countdown only when the bars are showing; removing first
			// keeps one pending hide.
			if (mViewControlsVisiable) {
                mHandler.removeMessages(HIDE_CONTROLS);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROLS, 4000);
			}
			
			mDuration = mVideoView.getDuration();
			// E.g. with a threshold of 1000 ms, a reported duration of 0 counts as live: both time
			// labels show the duration, and the secondary progress is filled to 1000.
			if (mDuration <= mVideoStreamVideoDuration) {
				// 直播时禁用进度条
				mViewEndTime.setText(StringUtils.generateTime(mDuration));
				mViewCurrentTime.setText(StringUtils.generateTime(mDuration));
				mViewProgress.setProgress(0);
				mViewProgress.setSecondaryProgress(1000);
				mViewProgress.setEnabled(false);
				mShouldSkipAd = false;

			} else {
				// 点播时显示相应控件，并检查是否需要显示"跳过广告"按钮
				mViewProgress.setEnabled(true);
				// The skip-ad button appears only when the whole video is shorter than mSkipAdTime
				// seconds: with 60 s, a 45,000 ms video shows it and a 60,000 ms video hides it.
				mShouldSkipAd = ((mDuration >= mSkipAdTime * 1000) ? false : true);
			}
			mViewSkipAd.setVisibility(mShouldSkipAd ? View.VISIBLE : View.INVISIBLE);
		}
	};
	
	private QMediaPlayer.OnInfoListener mInfoListener = new QMediaPlayer.OnInfoListener() {
		@Override
		public void onInfo(QMediaPlayer mp, Object xstmInfo) {
			QihooLog.debug(TAG, "onInfo", String.format("OnInfo: %s", xstmInfo.toString()));
		}
	};

	private QMediaPlayer.OnCompletionListener mCompletionListener = new QMediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(QMediaPlayer mp) {
			// With skip-ad active, only the skip-ad script runs and the host is not told playback
			// ended. Otherwise the exit script runs, followed by STATUS_OVER.
			mViewListener.onPlayViewExecuteJs(mShouldSkipAd ? mPostSkipadScript : mPostExitScript);
			if( mShouldSkipAd == false){
				mViewListener.onPlayViewEnd(PlayerViewListener.STATUS_OVER);
			}
		}
	};
	
	private QMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new QMediaPlayer.OnBufferingUpdateListener() {		
		@Override
		public void onBufferingUpdate(QMediaPlayer mp, int percent) {
			// The overlay is shown at 0 percent and hidden at 100; values in between only update
			// the text, so the overlay keeps whatever state it had.
			String strPercent = String.format(Locale.getDefault(), "正在缓存 %d%%", percent);
			if (percent == 0) {
				mViewBuffer.setVisibility(View.VISIBLE);
			} else {
				if (100 == percent) {
					mViewBuffer.setVisibility(View.INVISIBLE);
				}
			}
			mViewBufferPercent.setText(strPercent);
		}
	};
	
	private QMediaPlayer.OnErrorListener mErrorListener = new QMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(QMediaPlayer mp, int what, Object extra) {
			// Any player error is shown as the network-fail view, with the bars and lock button
			// hidden; tapping that view is the retry path.
			mViewLoading.setVisibility(View.GONE);
			mViewBuffer.setVisibility(View.INVISIBLE);
			mViewNetworkFail.setVisibility(View.VISIBLE);
			hideControls();
			hideLocks();			
			return true;
		}
	};
	
	// 初始化方法
	public PlayerView(Context context) {
		// None of the constructors builds the UI. The view fields stay null until init runs, so
		// init must come before any other public method.
		super(context);
	}

	public PlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// 以下为公共函数

	// 构造视频层，设置控件数据
	public void init(Context context, int windowHeight, int windowWidth, PlayerViewListener viewListener) {
		// Window width and height are kept for the gesture math in onScroll. initViews then
		// inflates, registers receivers, and either builds the video view or starts the plugin
		// download.
		mViewListener = viewListener;
		mContext = context;
		mWindowHeight = windowHeight;
		mWindowWidth = windowWidth;
		
		initViews();
	}
	
	// 开启手势锁定 根据锁定状态对需处理手势的控件，进行相应处理
	public void lockScreen() {
		// Hides the bars and the lock button and shows the thin bottom progress bar. The
		// locked-state hint stays visible for 1 s and then fades out over 1 s.
		mViewLocked = true;
		hideControls();
		hideLocks();
		((ImageView) mViewLock).setImageResource(R.drawable.qh_mediacontroller_lock_selector);
		mViewBottomProgress.setVisibility(View.VISIBLE);
		// alphaView(view, 1000, 1000) shows the view, waits 1000 ms, fades it out over 1000 ms,
		// then sets it INVISIBLE.
		alphaView(mViewLockedState, 1000, 1000);
	}

	// 关闭手势锁定
	public void unlockScreen() {
		// Mirror of lockScreen, except that no hint is flashed and the bottom progress bar is
		// hidden again.
		mViewLocked = false;
		showControls();
		showLocks();
		((ImageView) mViewLock).setImageResource(R.drawable.qh_mediacontroller_unlock_selector);
		mViewBottomProgress.setVisibility(View.INVISIBLE);
	}

	// 单视频播放时初始化
	public void initVideoParam(String strUrl, String strTitle, boolean bShouldCrack, int iSkipAd, int iVideoStreamVideoDuration) {
		// Wraps a single URL in a one-element list and delegates to the list overload.
		ArrayList<String> arrSources = new ArrayList<String>();
		arrSources.add(strUrl);
		initVideoParam(arrSources, strTitle, bShouldCrack, iSkipAd, iVideoStreamVideoDuration);
	}

	// 清单视频播放初始化
	public void initVideoParam(ArrayList<String> videoSources, String strTitle, boolean bShouldCrack, int iSkipAd, int iVideoStreamVideoDuration) {
		// Stores the list itself; LOAD_VIDEO and loadVideo pass it to the video view later. Also
		// resets the overlays and leaves the screen unlocked for the new video.
		mVideoSources = videoSources;
		mVideoName = strTitle;
		mShouldCrack = bShouldCrack;
		mSkipAdTime = iSkipAd;
		mVideoStreamVideoDuration = iVideoStreamVideoDuration;
		
		mViewLoading.setVisibility(View.VISIBLE);
		mViewBuffer.setVisibility(View.INVISIBLE);
		mViewNetworkFail.setVisibility(View.GONE);
		
		// 手势锁定
		mViewLocked = false;
		((ImageView) mViewLock).setImageResource(R.drawable.qh_mediacontroller_unlock_selector);
		mViewBottomProgress.setVisibility(View.INVISIBLE);			
	}
	
	/**
	 * Requires mVideoView, so it is only usable after the library has loaded. The posted runnable
	 * swaps the loading text to the slow-loading message after 3 s; end() removes it with the
	 * handler's other callbacks.
	 */
	public void loadVideo() {
		((TextView) mViewLoading.findViewById(R.id.loading)).setText(getResources().getString(R.string.qh_video_loading));
		mViewLoading.setVisibility(View.VISIBLE);
		mViewProgress.setProgress(0);
		mViewProgress.setSecondaryProgress(0);
		mViewBottomProgress.setProgress(0);
		mViewBottomProgress.setSecondaryProgress(0);
		mVideoView.setKeepScreenOn(true);
		// The surface is cleaned statically before the new data source is set, the same step that
		// stop() performs.
		QMediaPlayer.cleanSurface();
		mVideoView.setDataSource(mVideoSources);
		mViewFileName.setText(mVideoName);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) mViewLoading.findViewById(R.id.loading)).setText(getResources().getString(R.string.qh_video_loading_slow));
			}
		}, 3000);
	}

	// 使用按钮控制音量
	public boolean adjustVideo(boolean down) {
		// Moves the stream one step and then syncs the popup bar from the actual volume, e.g. 8 of
		// 15 gives position 533. Returns true so the caller can treat the key as consumed.
		if (down) {
			QihooLog.debug(TAG, "adjustVideo", "KEYCODE_VOLUME_DOWN");
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
		} else {
			QihooLog.debug(TAG, "adjustVideo", "KEYCODE_VOLUME_UP");
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		}

		// 滑动进度条、显示百分比
		int iVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int iVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int iPos = (int) (((float) iVol / iVolMax) * 1000.0f);
		mViewPopupVolumeSeekbar.setProgressAndThumb(iPos);
        showVolToast();

		return true;
	}
	
	// 停止播放
	public void stop() {
		// stop, pause and resume do nothing while the video view does not exist yet, such as
		// during a plugin download.
		if (mVideoView != null) {
			mVideoView.stop();
			QMediaPlayer.cleanSurface();
		}
	}
	
	// 暂停播放
	public void pause() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	// 恢复播放
	public void resume() {
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	// 结束视频播放	
	public void end(int result) {
		// Each receiver is unregistered and nulled, so a second call skips it. Removing all
		// handler messages also stops the progress loop and any pending auto-hide.
		if (mBatteryLevelReceiver != null) {
			mContext.unregisterReceiver(mBatteryLevelReceiver);
			mBatteryLevelReceiver = null;
		}

		if (mTimeReceiver != null) {
			mContext.unregisterReceiver(mTimeReceiver);
			mTimeReceiver = null;
		}

		if (mNetworkStateReceiver != null) {
			mContext.unregisterReceiver(mNetworkStateReceiver);
			mNetworkStateReceiver = null;
		}

		mHandler.removeCallbacksAndMessages(null);

		// 退出时将播放器复位
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.reset();
		}
	}

	// DownloadListener接口方法

	@Override
	public void onDownloadProgress(long downloadId, int downloadedSize,	int totalSize, int status) {
		// The zero check avoids dividing by zero when the size is unknown. Integer math truncates:
		// 3,000,000 of 12,000,000 bytes gives 25.
		if (totalSize > 0) {
			mVideoDownloadPercent = downloadedSize * 100 / totalSize;
			mDownloadHandler.post(mDownloadingRunnable);
		}
	}

	@Override
	public void onDownloadFinished(long downloadId, int iDownloadStatus) {
		// 状态8表示下载成功
		if(iDownloadStatus == DownloadListener.DOWNLOAD_STATUS_OK){
			// DOWNLOAD_STATUS_OK leads to unzip and load; any other status shows the failure view.
			mDownloadHandler.post(mDownloadRunnable);
		} else {
			mDownloadHandler.post(mDownloadFailRunnable);
		}
	}
	
	// 以下为内部辅助函数

	private void initVideoView()
	{
		// 首先填充视图
		mVideoViewStub = (ViewStub) findViewById(R.id.qh_player_view_stub);
		// A ViewStub can be inflated only once, so this must run once per view. The callers in
		// initViews and mDownloadRunnable are on exclusive branches of the library-present check.
		mVideoViewStub.inflate();
		mVideoView = (QihooVideoView) findViewById(R.id.surface_view);

		// 设置窗口回调
		mVideoView.requestFocus();
		// Routes player events to the listeners above; the host hears onPlayViewInited only after
		// they are attached.
		mVideoView.setOnInfoListener(mInfoListener);
		mVideoView.setOnPreparedListener(mPreparedListener);
		mVideoView.setOnCompletetionListener(mCompletionListener);
		mVideoView.setOnErrorListener(mErrorListener);
		mVideoView.setOnBufferListener(mBufferingUpdateListener);
		mViewListener.onPlayViewInited();
	}

	/**
	 * Inflates the layout with this view as root, so every findViewById below searches its
	 * children. It then caches the controls, wires click handlers and starts the progress loop and
	 * receivers. Finally it either loads the existing library and builds the video view, or
	 * downloads the plugin and shows the loading view with 0%.
	 */
	private void initViews()
	{
		// 扩张头布局
		LayoutInflater.from(mContext).inflate(R.layout.qh_fullscreen_layout, this);
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

		// 获取并记录所有控件
		mViewProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
		mViewEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
		mViewCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
		mViewPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
		mViewFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
		mViewDateTime = (TextView) findViewById(R.id.date_time);
		mViewBattery = (ImageView) findViewById(R.id.battery_level);
		mViewProgressTv = findViewById(R.id.mediacontroller_progress_tv);
		mViewProgressTvImg = (TextView) findViewById(R.id.mediacontroller_progress_tv_img);
		mViewProgressTvCurrent = (TextView) findViewById(R.id.mediacontroller_progress_tv_current);
		mViewProgressTvTotal = (TextView) findViewById(R.id.mediacontroller_progress_tv_total);
		mViewVolumnButton = (ImageButton) findViewById(R.id.mediacontroller_volumn);
		mViewBack = findViewById(R.id.mediacontroller_back);
        mViewBuffer = (ViewStub) findViewById(R.id.buffering_stub);
        // The buffering stub is inflated at once; later setVisibility calls on mViewBuffer are
        // forwarded by ViewStub to the inflated layout.
        mViewBuffer.inflate();
        mViewBuffer.setVisibility(View.INVISIBLE);		
        mViewBufferSpeed = (TextView) findViewById(R.id.mediaplayer_bufferingview_text_speed);
        mViewBufferPercent = (TextView) findViewById(R.id.mediaplayer_bufferingview_text_pro);		
		mViewTitleSpeed = (TextView) findViewById(R.id.mediacontroller_network_speed);
		mViewWifi = (ImageView) findViewById(R.id.qh_lock_top_wifi_state);
		mViewWifi.setImageResource(R.drawable.qh_wifi_level_selector);
		mViewLoading = findViewById(R.id.bridge_view);
		mViewLoadingPercent = (TextView) findViewById(R.id.loading_percent);
		mViewLoadingSpeed  = (TextView) findViewById(R.id.loading_rate);
		mViewCtrlTop = findViewById(R.id.mediacontroller_top_layout);
		mViewCtrlBottom = findViewById(R.id.mediacontroller_bottom_layout);
		mViewVolumnGesture = findViewById(R.id.gesture_volumn);
		mViewVolumnGesture.setVisibility(View.INVISIBLE);
		mViewVolumnGestureImg = (ImageView) findViewById(R.id.gesture_volumn_img);
		mViewVolumnGestureState = (ImageView) findViewById(R.id.gesture_volumn_state);
		mViewVolumnGestureState.setImageResource(R.drawable.qh_volumn_level_selector);
		mViewPopupVolume = findViewById(R.id.mediacontroller_volume_controler);
		mViewPopupVolumeSeekbar = (VerticalSeekBar) findViewById(R.id.mediacontroller_volume_controler_seekbar);
		mViewPopupVolumeText = (TextView) findViewById(R.id.mediacontroller_volume_controler_text);
		mViewLock = findViewById(R.id.mediacontroller_lock_btn);
		mViewLockedState = findViewById(R.id.mediacontroller_locked_state);
		mViewBottomProgress = (SeekBar) findViewById(R.id.mediacontroller_bottom_seekbar);
		mViewNetworkFail = findViewById(R.id.network_fail_view);
		mViewNetworkFail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 从无网到有网后隐藏“网络不给力”，执行下载并配置视频
				mViewLoading.setVisibility(View.VISIBLE);
				// Retry: reload directly if the library is loaded, otherwise restart the plugin
				// download with the stored URL and path, hiding the bars as on first start.
				mViewNetworkFail.setVisibility(View.GONE);
				
				if (true == GlobalVars.mLibLoaded) {
					// 有网络解码已经加载完毕则直接加载
					loadVideo();
				} else {
					// 解码未加载则下载
					mVideoDownload.startDownload(mVideoPluginDownloadUrl, mVideoPluginLocalPath);
					mViewCtrlTop.setVisibility(View.INVISIBLE);
					mViewCtrlBottom.setVisibility(View.INVISIBLE);
			
					mViewLoading.setVisibility(View.VISIBLE);
					mViewLoadingPercent.setText("已加载");
					mViewLoadingSpeed.setText("0%");
				}
			}
		});

		mViewSkipAd = (ImageView)findViewById(R.id.mediacontroller_skip_ad_btn);
		mViewSkipAd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Seeks to the full duration and hides the button; completion handling then picks
				// the skip-ad script because mShouldSkipAd is still set.
				mVideoView.seekTo((int) mDuration);
				mViewSkipAd.setVisibility(View.INVISIBLE);
			}
		});

		mViewBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both back buttons, the top-bar one and the one inside the loading view, run the
				// exit script and report STATUS_BACK.
				mViewListener.onPlayViewExecuteJs(mPostExitScript);
				mViewListener.onPlayViewEnd(PlayerViewListener.STATUS_BACK);
			}
		});

		mViewLoading.findViewById(R.id.mediacontroller_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewListener.onPlayViewExecuteJs(mPostExitScript);
				mViewListener.onPlayViewEnd(PlayerViewListener.STATUS_BACK);
			}
		});
		
		// 初始化各个控件数据
		mDragging = false;
		// The bars and lock button start visible, which matches the layout, so the first single
		// tap hides them.
		mViewControlsVisiable = true;
		mViewLockVisiable = true;
		mDuration = 0;
		mViewFileName.setText(mVideoName);
		mViewLoading.setVisibility(View.VISIBLE);
		mViewBattery.setImageLevel(0);
		mViewWifi.setImageLevel(0);
		mViewProgress.setOnSeekBarChangeListener(mSeekListener);
		// All three bars share the 0–1000 scale that the permille conversions elsewhere rely on.
		mViewProgress.setMax(1000);
		mViewBottomProgress.setMax(1000);
		mViewPopupVolumeSeekbar.setOnSeekBarChangeListener(mSeekVolListener);
		mViewPopupVolumeSeekbar.setMax(1000);
		final int iVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final int iVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Initial popup position from the current volume, e.g. 7 of 15 gives 466.
		final int iPos = (int) (((float) iVol / iVolMax) * 1000.0f);
		mViewPopupVolumeSeekbar.setProgressAndThumb(iPos);
		mViewPopupVolume.setEnabled(true);
		mViewPauseButton.setOnClickListener(mPauseListener);
		
		// 静音按钮的处理函数
		mViewPopupVolumeText.setOnClickListener(new OnClickListener() {
			// Tapping the text mutes only; it does nothing when the volume is already 0.
			@Override
			public void onClick(View v) {
				int iVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (iVol != 0) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					mViewPopupVolumeSeekbar.setProgress(0);
					showVolToast();
				}
			}
		});
		
		// 音量按钮的处理函数
		mViewVolumnButton.setOnClickListener(new OnClickListener() {
			// Toggles the popup: a visible popup fades over 500 ms, a hidden one is resynced to
			// the current volume and shown at full alpha.
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (mViewPopupVolume.getVisibility() == View.VISIBLE) {
					alphaView(mViewPopupVolume, 500, 0);
				} else {
					final int iMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					final int iPos = (int) (1000.0f * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / iMaxVolume);
					mViewPopupVolumeSeekbar.setProgressAndThumb(iPos);
					if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ){
						mViewPopupVolume.setAlpha(1);
					}	
					mViewPopupVolume.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 加锁按钮的处理函数
		mViewLock.setOnClickListener(new OnClickListener() {
			// Toggles between lockScreen and unlockScreen based on mViewLocked.
			@Override
			public void onClick(View v) {
				if (mViewLocked) {
					// 解除锁定
					unlockScreen();
				} else {
					// 开启锁定
					lockScreen();
				}
			}
		});		
		
		// 相关信息设置与配置
		setEnabled(false);
		mGestureDetector = new GestureDetector(mContext, new CtrlGestureListener());
		// The loop starts before any video view exists; setProgress returns 0 then, so it simply
		// ticks every 1000 ms.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		updateTimeStatus();
		updateNetworkStatus();
		setupBatteryLevelReceiver();
		setupTimeReceiver();
		setupNetworkReceiver();
		
		// 决定播放之前是否要加载或下载一次
		if (true == LibUtils.isLibraryExist(mContext, ""))
		{
			// 解码器库存在且能够加载
			if (false == GlobalVars.mLibLoaded) {
				// 加载解码器
				boolean loadSuccess = LibUtils.loadCommonLibrary();
				// Same once-only load as in mDownloadRunnable; if loading fails, the flag stays
				// false and the video view is still built.
				if (loadSuccess) {
					QMediaPlayer.staticInit();
					GlobalVars.mLibLoaded = true;
				}
			}
			
			// 初始化播放器
			initVideoView();
		}
		else
		{
			// 下载视频解码器
			mVideoPluginLocalPath = mContext.getFilesDir().getParent() + "/video.so";
			mVideoPluginDownloadUrl = String.format("http://downloads.example/plugins/%s.zip", "armeabi" + LibUtils.getLibNameSuffix());
			mVideoDownload.startDownload(mVideoPluginDownloadUrl, mVideoPluginLocalPath);
			mViewCtrlTop.setVisibility(View.INVISIBLE);
			mViewCtrlBottom.setVisibility(View.INVISIBLE);
	
			mViewLoading.setVisibility(View.VISIBLE);
			mViewLoadingPercent.setText("已加载");
			mViewLoadingSpeed.setText("0%");
		}
	}

	/**
	 * Skipped while the network-fail view is up. The level is a 0–10 tenth of the maximum, e.g. 7
	 * of 15 gives 4. Muted volume switches the icon and text colour. The indicator then fades out
	 * like the lock hint.
	 */
	private void showVolToast() {
		// 当前卡网络失败界面时不显示如下tips
		if (mViewNetworkFail.getVisibility() != View.VISIBLE) {
				final int iVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				final int iVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				final int level = (int) (((float) iVol / iVolMax) * 10.0f);
	
				if (iVol == 0) {
					mViewVolumnGestureImg.setImageResource(R.drawable.qh_mediacontroller_gesture_mute);
					mViewPopupVolumeText.setTextColor(getResources().getColor(R.color.text_green));
				} else {
					mViewVolumnGestureImg.setImageResource(R.drawable.qh_mediacontroller_gesture_volumn);
					mViewPopupVolumeText.setTextColor(getResources().getColor(R.color.volumn_seek_normal));
				}
	
				mViewVolumnGestureState.setImageLevel(level);
				alphaView(mViewVolumnGesture, 1000, 1000);
			}
	}

	private void setupBatteryLevelReceiver() {
		// Percent from the battery extras, e.g. level 45 with scale 100 gives 45; it is -1 when
		// either extra is missing. Battery changes are a sticky broadcast, so the current level
		// arrives right after registration.
		mBatteryLevelReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					level = (rawlevel * 100) / scale;
				}
				mViewBattery.setImageLevel(level);
			}
		};
		IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		mContext.registerReceiver(mBatteryLevelReceiver, batteryLevelFilter);
	}

	private void updateTimeStatus() {
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
		final SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm", Locale.getDefault());
		final String date = sDateFormat.format(new Date());
		mViewDateTime.setText(date);
	}

	private void setupTimeReceiver() {
		// TIME_TICK arrives each minute and keeps the clock current; date and time-change
		// broadcasts cover manual clock changes.
		mTimeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_DATE_CHANGED)
						|| action.equals(Intent.ACTION_TIME_CHANGED)
						|| action.equals(Intent.ACTION_TIME_TICK)) {
					updateTimeStatus();
				}
			}
		};
		IntentFilter dateFilter = new IntentFilter();
		dateFilter.addAction(Intent.ACTION_DATE_CHANGED);
		dateFilter.addAction(Intent.ACTION_TIME_CHANGED);
		dateFilter.addAction(Intent.ACTION_TIME_TICK);
		mContext.registerReceiver(mTimeReceiver, dateFilter);
	}

	/**
	 * Shows a 0–4 signal level from calculateSignalLevel with 5 levels. It shows 0 when Wi‑Fi is
	 * not connected or no BSSID is reported.
	 */
	private void updateNetworkStatus() {
		ConnectivityManager connectManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		if (NetworkInfo.State.CONNECTED == state) {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo.getBSSID() != null) {
				int signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				mViewWifi.setImageLevel(signalLevel);
			} else {
				mViewWifi.setImageLevel(0);
			}
		} else {
			mViewWifi.setImageLevel(0);
		}
	}

	private void setupNetworkReceiver() {
		// Any connectivity change simply re-reads the Wi‑Fi state.
		mNetworkStateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateNetworkStatus();
		   }
		};
		IntentFilter filter = new IntentFilter();
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    mContext.registerReceiver(mNetworkStateReceiver, filter);
	}

	/**
	 * Returns 0 without touching the bars while there is no video view or the user is dragging.
	 * Otherwise it always returns the position, but updates the bars only for on-demand video:
	 * position 30,000 of 120,000 ms gives 250, and buffered 60,000 gives 500.
	 */
	private long setProgress() {
		if (mVideoView == null || mDragging) {
			return 0;
		}

		long position = mVideoView.getCurrentPosition();
		long duration = mVideoView.getDuration();
		
		// 仅在时长超过直播阀值时更新进度
		if( duration > 0 && duration > mVideoStreamVideoDuration ){
			long percent = (1000 * position) / duration;
			mViewProgress.setProgress((int) percent);
			mViewBottomProgress.setProgress((int) percent);
			int percentBuffer = (int) ((mVideoView.getBufferredPosition() * 1000.0f) / duration);
			mViewProgress.setSecondaryProgress(percentBuffer);
			mViewBottomProgress.setSecondaryProgress(percentBuffer);
			QihooLog.debug(TAG, "setProgress", String.format("Percent: %d/%d", percent, percentBuffer));
			// The total label uses mDuration captured in onPrepared, not the locally read
			// duration.
			mViewEndTime.setText(StringUtils.generateTime(mDuration));
			mViewCurrentTime.setText(StringUtils.generateTime(position));
		}

		return position;
	}

	private void doPauseResume() {
		// Toggles playback and refreshes the button icon right away instead of waiting for the
		// next progress tick.
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			} else {
				mVideoView.start();
			}
			updatePausePlay();
		}
	}

	private void updatePausePlay() {
		// The icon shows pause while playing and play otherwise, including when no video view
		// exists.
		boolean bPlaying = false;
		if (mVideoView != null && mVideoView.isPlaying()) {
			bPlaying = true;
		}
		
		if (bPlaying) {
			mViewPauseButton.setImageResource(R.drawable.qh_mediacontroller_pause_selector);
		} else {
			mViewPauseButton.setImageResource(R.drawable.qh_mediacontroller_play_selector);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Does not call the superclass; only the two playback controls are switched.
		mViewPauseButton.setEnabled(enabled);
		mViewProgress.setEnabled(enabled);
	}

	public void showCtrlView(final View view, float fromYDelta, float toYDelta){
	       // Slides the view vertically over 250 ms and makes it visible as the animation starts.
	       // showControls passes −height to 0 for the top bar and +height to 0 for the bottom bar.
	       TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
	        {
	            animation.setRepeatCount(0);
	            animation.setDuration(250);
	            animation.setFillBefore(true);
	            animation.setAnimationListener(new Animation.AnimationListener() {
	               public void onAnimationStart(Animation animation){
	                   view.setVisibility(View.VISIBLE);
	               }
	                  public void onAnimationRepeat(Animation animation){}
	                public void onAnimationEnd(Animation animation){
	                }
	            });
	        }
	        view.startAnimation(animation);
	    }

	    public void hideCtrlView(final View view, float fromYDelta, float toYDelta){
	        // Mirror of showCtrlView that sets the view GONE when the slide ends.
	        TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);{
	            animation.setRepeatCount(0);
	            animation.setDuration(250);
	            animation.setFillBefore(true);
	            animation.setAnimationListener(new Animation.AnimationListener() {
	                  public void onAnimationStart(Animation animation){}
	                  public void onAnimationRepeat(Animation animation){}
	                  public void onAnimationEnd(Animation animation){
	                    view.setVisibility(View.GONE);
	                }
	            });
	        }
	        view.startAnimation(animation);
	    }
	    
		// 不同android版本手机隐藏动画适配
		@SuppressLint("NewApi")
		public void alphaView(final View view, long duration, long offset) {
			// On Honeycomb and later, the view fades from 1 to 0 over duration after offset and
			// becomes INVISIBLE at the end. Older versions just post an INVISIBLE change after
			// duration + offset on mHandler.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				view.setVisibility(View.VISIBLE);
				view.setAlpha(1f);
				AlphaAnimation anim = new AlphaAnimation(1, 0);
				anim.setDuration(duration);
				anim.setStartOffset(offset);
				anim.setRepeatCount(0);
				anim.setRepeatMode(Animation.REVERSE);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						view.setVisibility(View.INVISIBLE);
					}
				});
				view.startAnimation(anim);
			} else {
				view.setVisibility(View.VISIBLE);
				Runnable runnable = new Runnable() {
					public void run() {
						view.setVisibility(View.INVISIBLE);
					}
				};
				mHandler.postDelayed(runnable, duration + offset);
			}
		}

	// 显示头尾布局
	public void showControls()
	{
		// Animates only on the hidden-to-shown transition; the flag is set either way, so repeated
		// calls do not restart the slide.
		if (false == mViewControlsVisiable) {
			showCtrlView(mViewCtrlTop, -mViewCtrlTop.getHeight(), 0);
			showCtrlView(mViewCtrlBottom, +mViewCtrlBottom.getHeight(), 0 );
		}
		mViewControlsVisiable = true;
	}

	// 隐藏头尾布局
	public void hideControls() {
		// The volume popup is hidden on every call, even when the bars are already hidden.
		if (true == mViewControlsVisiable) {
			hideCtrlView(mViewCtrlTop, 0, -mViewCtrlTop.getHeight());
			hideCtrlView(mViewCtrlBottom, 0, +mViewCtrlBottom.getHeight());
		}
		mViewPopupVolume.setVisibility(View.INVISIBLE);
		mViewControlsVisiable = false;
	}

	// 显示两侧锁按钮
	@SuppressLint("NewApi")
	public void showLocks() {
		// Shows the lock button at full alpha at once, with no animation.
		if (false == mViewLockVisiable) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mViewLock.setAlpha(1f);
			}
			mViewLock.setVisibility(View.VISIBLE);
		}
		mViewLockVisiable = true;
	}

	// 隐藏两侧锁按钮
	public void hideLocks() {
		// The lock button stays visible for 2 s, then fades out over 1 s.
		if (true == mViewLockVisiable) {
			alphaView(mViewLock, 1000, 2000);
		}
		mViewLockVisiable = false;
	}

	/**
	 * Events go to the gesture detector first. An ACTION_UP that the detector does not report as
	 * handled, such as the end of a scroll, reaches endGesture, where a pending seek is applied.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (mGestureDetector != null) {
			if (mGestureDetector.onTouchEvent(event)) {
				return true;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				endGesture();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Maps taps and drags to controls, reading and writing the outer view's state.
	 */
	private class CtrlGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Snapshots the volume as the base for the vertical-drag formulas. Returning true
			// makes the detector report the down event as handled, so this view keeps receiving
			// the rest of the gesture.
			mLastVolumn = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean bIgnore = false;
			
			if (!mViewLocked && mVideoView != null) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else if (mVideoView.isInPlaybackState()) {
					mVideoView.start();
				} else {
					bIgnore = true;
				}
			} else {
				bIgnore = true;
			}
			
			return (!bIgnore);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mViewNetworkFail.getVisibility() != View.VISIBLE) {
				if (!mViewLocked) {
					if (mViewControlsVisiable) {
						hideControls();
					} else {
						showControls();
					}
				}
				if (mViewLockVisiable) {
					hideLocks();
				} else {
					showLocks();
				}
			}
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			final float oldX = e1.getX(), oldY = e1.getY();
			final float newX = e2.getX(), newY = e2.getY();
			QihooLog.debug(TAG, "onScroll", String.format("Old[%f,%f], New[%f,%f]", oldX, oldY, newX, newY));

			// 预处理，确定是调节音量还是进度
			final boolean bMotionModeX = ((Math.abs(newX - oldX)) > (Math.abs(newY - oldY))) ? true : false;
			// e1 is the gesture's down event, so deltas are measured from the gesture start, not
			// per event. The dominant axis sets the mode unless a mode is already latched. The
			// flags below then veto it when locked, when there is no video view, when the fail
			// view is up, or, for progress, in live mode.
			boolean bShowProgress = (true == bMotionModeX);
			boolean bShowVolumn = (false == bMotionModeX);
			if (SLIDE_MODE_PROGRESS == mLastSlideMode) {
				bShowProgress = true;
				bShowVolumn = false;
			} else if (SLIDE_MODE_VOLUMN == mLastSlideMode) {
				bShowProgress = false;
				bShowVolumn = true;
			}
			bShowProgress = ((mViewLocked) ? false : bShowProgress);
			bShowVolumn = ((mViewLocked) ? false : bShowVolumn);
			bShowProgress = ((mVideoView == null || mViewNetworkFail.getVisibility() == View.VISIBLE) ? false : bShowProgress);
			bShowVolumn = ((mVideoView == null || mViewNetworkFail.getVisibility() == View.VISIBLE) ? false : bShowVolumn);
			bShowProgress = ((mDuration <= mVideoStreamVideoDuration) ? false : bShowProgress);
			// In live mode volume is allowed only when this event's movement is mostly vertical,
			// even if volume mode is latched.
			bShowVolumn = ((mDuration <= mVideoStreamVideoDuration) ? (bShowVolumn && !bMotionModeX) : bShowVolumn);

			if (bShowProgress) {
				// 对进度进行处理
				int diffPos = (int) ((newX - oldX) / mWindowWidth * 120.0f);
				// A full window width equals 120 s: on a 1920 px window, dragging +480 px previews
				// 30 s forward.
				onProgressSlide(diffPos);
				mLastSlideMode = SLIDE_MODE_PROGRESS;
			} else if (bShowVolumn) {
				int iVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int iVolume;
				// Apart from the edge cases, an upward drag scales the headroom above the snapshot
				// volume and a downward drag scales the snapshot itself, both by a factor of 1.6.
				if (Math.abs(oldY) <= 0.01) {
					// 起点在顶部边缘
					iVolume = 0;
				} else if (Math.abs(oldY - mWindowHeight) <= 0.01) {
					// 起点在底部边缘
					iVolume = iVolMax;
				} else if (newY - oldY < 0) {
					// E.g. snapshot 5, max 15, start y 800, now 400: 5 + (400/800 × 10 × 1.6) =
					// 13.
					iVolume = mLastVolumn + (int) ((oldY - newY) / oldY * (iVolMax - mLastVolumn) * 1.6);
				} else {
					// E.g. snapshot 5, height 1080, start y 400, now 740: 340/680 × 5 × 1.6 = 4,
					// giving 1.
					iVolume = mLastVolumn - (int) ((newY - oldY) / (mWindowHeight - oldY) * mLastVolumn * 1.6);
				}

				onVolumeSlide(iVolume);
				mLastSlideMode = SLIDE_MODE_VOLUMN;
			}

			// SimpleOnGestureListener's default returns false here.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		private void onVolumeSlide(int iVolume) {
			// Sets the volume without the system UI, then reads back the stored volume so the
			// popup bar matches what the stream actually holds.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iVolume, 0);

			final int iVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			final int iVolMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			QihooLog.debug(TAG, "onVolumeSlide", String.format("Vol[%d], MAX[%d], Diff[%d]", iVol, iVolMax, iVolume));

			int iPos = (int) (((float) iVol / iVolMax) * 1000.0f);
			mViewPopupVolumeSeekbar.setProgressAndThumb(iPos);
			showVolToast();
		}

		private void onProgressSlide(int diffPos) {
			// 根据方向显示拖动提示图标
			if (diffPos >= 0) {
				mViewProgressTvImg.setBackgroundResource(R.drawable.qh_mediacontroller_progressbar_dragtip_forward);
			} else {
				mViewProgressTvImg.setBackgroundResource(R.drawable.qh_mediacontroller_progressbar_dragtip_backward);
			}

			// 获取当前播放时间
			mViewProgressTv.setVisibility(View.VISIBLE);
			// The preview is the current position plus the gesture-wide offset, clamped to
			// 0..mDuration: 30,000 ms plus 30 s gives 60,000 ms. Because diffPos is measured from
			// the gesture start, it does not add up across scroll events.
			int lTime = mVideoView.getCurrentPosition();

			// 加上进度差异
			lTime += diffPos * 1000;

			// 防止进度超出边界
			if (lTime < 0) {
				lTime = 0;
			}
			if (lTime > mDuration) {
				lTime = (int) mDuration;
			}

			// 更新时间
			final String time = StringUtils.generateTime(lTime);
			final String timeTotal = StringUtils.generateTime(mDuration);
			mViewProgressTvCurrent.setText(time);
			mViewProgressTvTotal.setText(timeTotal);

			mProgressSlideEnable = true;
			// Only the offset in seconds is kept; endGesture recomputes the target from the
			// position at release.
			mProgressSlideTime = diffPos;
		}
	}

	private void endGesture() {
		// Hides the tip and applies the pending gesture seek with the same clamping as the
		// preview. Resetting the mode lets the next gesture choose its axis again.
		mViewProgressTv.setVisibility(View.INVISIBLE);

		// 松手后再移动到当前时间上
		if (mProgressSlideEnable) {
			mProgressSlideEnable = false;
			
			int newpos = (int) (mVideoView.getCurrentPosition() + mProgressSlideTime * 1000);
			if (newpos < 0) {
				newpos = 0;
			}
			if (newpos > mDuration ) {
				newpos = (int) mDuration;
			}
			
			mVideoView.seekTo(newpos);
		}
		mLastSlideMode = SLIDE_MODE_NONE;
	}

	// 解压文件，成功返回0，失败返回-1；结束后删除源文件
	public static int unZip(String strSrc, String strDstDir) {
		// Writes every file entry whose name has no "../" under strDstDir, creating parent folders
		// as needed. Any exception stops extraction and returns -1; files already written stay.
		// The source archive is deleted in finally in both cases.
		ZipFile zipFile = null;
		InputStream in = null;
		FileOutputStream out = null;
		int ret = -1;
		try {
			zipFile = new ZipFile(strSrc);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// 跳过目录和含有上级路径的条目
				if (!entry.isDirectory() && !entry.getName().contains("../")) {
					in = zipFile.getInputStream(entry);
					// The entry name is used as a relative path, so nested entries land in
					// matching subfolders.
					String strOutPath = strDstDir + File.separator + entry.getName();
					File f = new File(strOutPath);
					if (!f.getParentFile().exists()) {
						f.getParentFile().mkdirs();
					}
					out = new FileOutputStream(strOutPath);
					// Copies in 1 KB chunks until read returns -1.
					byte[] by = new byte[1024];
					int c;
					while ((c = in.read(by)) != -1) {
						out.write(by, 0, c);
					}
					out.flush();
					out.close();
					// The streams are nulled after closing, so the finally block only closes what
					// an exception left open.
					out = null;
					in.close();
					in = null;
				}
			}
			ret = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (zipFile != null) {
					zipFile.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
				File fDelete = new File(strSrc);
				if (fDelete.exists()) {
					fDelete.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Host callbacks: STATUS_BACK comes from either back button and STATUS_OVER from completion
	 * without skip-ad.
	 */
	public interface PlayerViewListener {
        public static final int STATUS_BACK = 1;
        public static final int STATUS_OVER = 2;

        void onPlayViewInited();                          // 播放器视图层初始化完毕时执行
        /**
         * Receives either mPostSkipadScript or mPostExitScript; the host decides where it runs.
         */
        void onPlayViewExecuteJs(String script);		// 执行脚本
        void onPlayViewEnd(int result);
	}
}
