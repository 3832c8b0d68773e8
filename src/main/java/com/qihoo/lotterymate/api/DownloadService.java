/*
 * Downloads an update package in the background and hands it to the system installer, showing
 * progress in a notification and in a floating view. launch starts the service with a URL.
 * onStartCommand checks that external storage is mounted, builds the notification and calls
 * downFile, whose worker thread writes the file under tmp on external storage. The worker never
 * touches views; it sends numbered messages to MessageHandler on the service's looper: 3 updates
 * progress, 2 finishes and installs, 4 reports failure, and 0 and 5 only show a toast.
 */
package com.qihoo.lotterymate.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.qihoo.lotterymate.R;
import com.qihoo.lotterymate.activity.MainActivity;
import com.qihoo.lotterymate.server.utils.HttpUtil;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.CommonUtils;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;
import com.qihoo.lotterymate.widgets.toast.ToastManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service{
	/**下载路径*/
	public static final String KEY_URL = "url";
	/**提示框显示控件*/
	private View mRootView;
	private TextView mTvProgress;
	/**临时保存文件*/
	private File tempFile = null;
	/**是否取消*/
	private boolean cancelUpdate = false;
	/**下载比例*/
	private int download_precent = 0;
	private Notification notification;
	@SuppressWarnings("deprecation")
	private RemoteViews mRemoteView;
	private NotificationManager nm;
	/**
	 * The same id is used for every notify and cancel, so the one download notification is updated
	 * in place.
	 */
	private int notificationId = 1234;
	private MessageHandler mHandler;
	
	/**
	 * The URL travels as the url extra and is read back in onStartCommand.
	 */
	public static void launch(Context context,String url) {
		Intent it = new Intent();
		it.setClass(context, DownloadService.class);
		Bundle bu = new Bundle();
		bu.putString(KEY_URL, url);
		it.putExtras(bu);
		context.startService(it);
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 关闭进度提示框，并把mRootView置为null，下次更新进度时重新创建
	 */
	private void dismissProgressToast() {
		if (mRootView != null) {
			WindowManager windowManager = (WindowManager) mRootView.getContext().getSystemService(Context.WINDOW_SERVICE);
			if (windowManager != null) {
				// Removes the view from the window manager it was added to; hiding it is the
				// fallback used only when no window manager is returned.
				windowManager.removeView(mRootView);
			}else {
				mRootView.setVisibility(View.GONE);
			}
			mRootView = null;
			mTvProgress = null;
		}
	}
	/**
	 * Runs the worker's messages on the service's looper, so notification and view updates happen
	 * off the download thread. msg.what selects the action, and msg.obj carries either text or the
	 * finished file.
	 */
	private class MessageHandler extends Handler{
		private Context context;
		public MessageHandler(Looper looper,Context cxt){
			super(looper);
			this.context = cxt;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null){
				switch(msg.what){
				case 0://提示toast
					AppToastUtil.showToast(msg.obj.toString());
					break;
				case 2://完毕，取消通知
					dismissProgressToast();
					// Resetting to zero lets the next download's 5 percent threshold start from
					// scratch.
					download_precent = 0;
					nm.cancel(notificationId);
					if (msg.obj instanceof File) {
						installApk((File) msg.obj,context);
					}
					stopSelf();
					break;
					//更新进度
				case 3:
					// msg.obj is ignored here; the text shows download_precent, which the worker
					// set before it sent the message.
					String proStr = "已下载"+download_precent+"%";
					mRemoteView.setTextViewText(R.id.text, proStr);
					mRemoteView.setProgressBar(R.id.progress, 100, download_precent, false);
					// The custom layout is assigned again before each notify, so it stays the
					// notification's view.
					notification.contentView = mRemoteView;
					nm.notify(notificationId, notification);
					
					// The floating view is built lazily on the first progress message, and again
					// after dismissProgressToast has cleared it.
					if (mRootView == null) {
						mRootView = CommonUtils.getLayoutInflater().inflate(R.layout.app_toast, null);
						mTvProgress = (TextView) mRootView.findViewById(android.R.id.message);
						ToastManager toast = ToastManager.getInstance();
						if (mRootView.getParent() == null) {
							toast.addWindowView(DownloadService.this.getApplicationContext(), mRootView, null);
						}
						if (mRootView.getVisibility() != View.VISIBLE) {
							mRootView.setVisibility(View.VISIBLE);
						}
					}
					mTvProgress.setText(proStr);
					break;
					//更新错误
				case 4:
					// The try guards against a message that has no obj. The notification and
					// floating view are cleared either way, but the service is not stopped here.
					try {
						AppToastUtil.showToast(msg.obj.toString());
					} catch (Exception e) {
						Log.d(getClass(), e);
					}
					nm.cancel(notificationId);
					dismissProgressToast();
					break;
				case 5:
					try {
						AppToastUtil.showToast(msg.obj.toString());
					} catch (Exception e) {
						Log.d(getClass(), e);
					}
					break;
				}
			}
		}
	}
	
	/**
	 * 下载更新文件
	 * @param url
	 */
	private void downFile(final String url) {
		new Thread(){
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet  get = new HttpGet(HttpUtil.appendAppParamsToUrl(url));
					HttpResponse response = client.execute(get);
					if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
						Log.d(getClass(), "StatusCode:" + response.getStatusLine().getStatusCode());
						// Any status other than 200 ends in a type 4 failure message, and no file
						// is written.
						Message message = mHandler.obtainMessage(4, "下载更新文件失败,服务器文件不存在！");
						mHandler.sendMessage(message);
					}else{
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						InputStream is = entity.getContent();
						if (is != null) {
							File rootFile = new File(Environment.getExternalStorageDirectory(), "/tmp");
							if (!rootFile.exists() && !rootFile.isDirectory()) {
								rootFile.mkdir();
							}
							// The local name is the URL's last path segment, so a URL ending in
							// /app-v2.apk is saved as tmp/app-v2.apk, replacing any earlier file
							// of that name.
							tempFile = new File(Environment.getExternalStorageDirectory(), "/tmp/" + url.substring(url.lastIndexOf("/") + 1));
							//删除历史存储文件
							if (tempFile.exists()) {
								tempFile.delete();
							}
							tempFile.createNewFile();
							BufferedInputStream bis = new BufferedInputStream(is);
							FileOutputStream fos = new FileOutputStream(tempFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							long count = 0;
							int read = 0;
							byte[] buffer = new byte[1024];
							// The loop also stops once cancelUpdate is true; in that case the
							// partial file is deleted instead of being installed.
							while ((read = bis.read(buffer)) != -1 && !cancelUpdate) {
								bos.write(buffer, 0, read);
								count += read;
								// Percent is count over the Content-Length. For example, 100,000
								// of 2,000,000 bytes gives 5, which is at least 5 above the last
								// sent value of 0, so one progress message is posted; smaller
								// steps send nothing.
								int precent = (int) ((double) count / length * 100.0);
								//每次增长百分之5才显示
								if(precent - download_precent >= 5){
									download_precent = precent;
									Message message = mHandler.obtainMessage(3, precent);
									mHandler.sendMessage(message);
								}
							}
							bos.flush();
							bos.close();
							fos.flush();
							fos.close();
							is.close();
							bis.close();
						}
						if (!cancelUpdate) {
							// Type 2 carries the file so that the handler can start the installer
							// with it.
							Message message = mHandler.obtainMessage(2, tempFile);
							mHandler.sendMessage(message);
						}else {
							tempFile.delete();
						}
					}
				} catch (ClientProtocolException e) {
					// Protocol failures and IO failures, including storage write errors, all post
					// the same failure message.
					Message message = mHandler.obtainMessage(4, "下载更新文件失败");
					mHandler.sendMessage(message);
				} catch (IOException e) {
					Message message = mHandler.obtainMessage(4, "下载更新文件失败");
					mHandler.sendMessage(message);
				} catch (Exception e) {
					Log.d(getClass(), e);
					Message message = mHandler.obtainMessage(4, "下载更新文件失败");
					mHandler.sendMessage(message);
				}
			};
		}.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String url = intent.getStringExtra(KEY_URL);
			boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
			// The handler is bound to the calling thread's looper, which for onStartCommand is the
			// main thread, and it is recreated on each start.
			mHandler = new MessageHandler(Looper.myLooper(),this);
			if (sdCardExist) {
				//创建通知
				nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notification = new Notification();
				notification.icon = android.R.drawable.stat_sys_download;
				notification.tickerText = getString(R.string.app_name) + "更新";
				notification.when = System.currentTimeMillis();
				notification.tickerText = "进入下载";
				notification.defaults = Notification.DEFAULT_LIGHTS;
				//添加下载进度条
				mRemoteView = new RemoteViews(getPackageName(), R.layout.view_upgrade);
				notification.contentView = mRemoteView;
				Intent it = new Intent(this, MainActivity.class);
				//此FLAG可使该activity在任务栈中置于栈顶(stackTopActivity),singleTask模式不生效
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent conteIntent = PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE);
				notification.setLatestEventInfo(this, "", "", conteIntent);
				nm.notify(notificationId, notification);
				// An initial 0 percent message shows the progress notification and the floating
				// view before any bytes arrive.
				Message message = mHandler.obtainMessage(3, 0);
				mHandler.sendMessage(message);
				downFile(url);
			}else{
				// Without mounted storage only a toast is shown, and no download starts.
				Message message = mHandler.obtainMessage(5,"存储卡不存在，无法下载安装包！");
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// A failure during setup, for example a null intent, stops the service.
			Log.d(getClass(), e);
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void installApk(File file,Context context){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			// The file URI with the package archive MIME type opens the system installer. NEW_TASK
			// is required to start an activity from a non-activity context, and any failure to
			// launch is ignored.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
