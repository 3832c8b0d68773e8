/*
 * Queues follow and cancel-follow requests for matches in a local database and sends them to the
 * server one group at a time. followMatches and cancelMatches start the service with date,
 * match-ID and type extras. onStartCommand inserts a record on a worker thread, then posts to the
 * handler to start a drain if none is running. request reads the top group and requestTransaction
 * sends it; the download callback then either deletes the group and asks for the next one, or
 * schedules a retry. The fields isRunning, dataList, job and retryCount are shared across these
 * steps.
 */
package com.qihoo.lotterymate.match.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.lotterymate.api.DownLoadJobFactory;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.match.ServerGameLive;
import com.qihoo.lotterymate.match.db.FollowMatchFailedDB;
import com.qihoo.lotterymate.match.model.FollowDataModel;
import com.qihoo.lotterymate.match.model.ResultModel;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class MatchFollowService extends Service {

    /**
     * The date and match-ID keys name both the intent extras and the request parameters built in
     * getDownloadJobParmas.
     */
    public static final String INTENT_DATE = "date";

    public static final String INTENT_MATCH_IDS = "matchIds";

    public static final String INTENT_USER = "user";

    public static final String INTENT_TYPE = "type";

    /**
     * These type values are stored as the record state, and request() compares that state against
     * them.
     */
    public static final int TYPE_FOLLOW = 1;
    
    public static final int TYPE_CANCLE = 2;

    /**
     * MESSAGE_NEXT runs request again, either after a success or as a delayed retry; MESSAGE_OVER
     * ends the drain without touching the stored records.
     */
    private static final int MESSAGE_NEXT = 1;

    private static final int MESSAGE_OVER = 2;

    private FollowMatchFailedDB followDB;

    private Handler handler;
    
    /**
     * Keeps two drains from running at once. It is set before request runs, and cleared when the
     * table yields no group or retries are exhausted.
     */
    private boolean isRunning = false;
    
    private DownloadJob job;

    private ResultModel resultModel;

    private ArrayList<FollowDataModel> dataList;
    
    /**
     * Counts consecutive failures for the group being sent; it is reset to 0 on a 9999 or 8801
     * reply, or when retries give up.
     */
    private int retryCount = 0;
    
    @Override
    public void onCreate() {
        super.onCreate();
        followDB = new FollowMatchFailedDB(this);
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread for a service, so its messages and posts run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MESSAGE_NEXT:
                	isRunning = true;
                    request();
                    break;
                case MESSAGE_OVER:
                	isRunning = false;
                    break;
                default:
                    break;
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final String date = intent.getStringExtra(INTENT_DATE);
        final String matchIDs = intent.getStringExtra(INTENT_MATCH_IDS);
        // Defaults to -1, so an intent without a type fails the type > 0 check below and queues
        // nothing.
        final int type = intent.getIntExtra(INTENT_TYPE, -1);
        if (type > 0 && !TextUtils.isEmpty(date) && !TextUtils.isEmpty(matchIDs)) {
        	// The database insert runs on a new thread; the follow-up post returns to the
        	// handler's thread, so isRunning is read and set there.
        	new Thread(new Runnable() {
				@Override
				public void run() {
		            FollowDataModel dataModel = new FollowDataModel();
		            dataModel.setDate(date);
		            dataModel.setMatchIDs(matchIDs);
		            dataModel.setState(type);
		            followDB.addRecord(dataModel);
		            
		            Log.d(MatchFollowService.class,
		            		"数据库插入记录:date = " + date + " & matchId = " + matchIDs + " & 操作:" + (type == TYPE_FOLLOW ? "添加" : "删除"));
		            handler.post(new Runnable() {
		                @Override
		                public void run() {
		                    // If a drain is already running, the new record stays in the table for
		                    // a later request call to read.
		                    if (!isRunning) {
		                        isRunning = true;
		                        request();
		                    }
		                }
		            });
				}
			}).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Joins the match IDs of the top group with ';' and takes the state and date of its last
     * record, since each loop pass overwrites them. For example, records with IDs "101" and "102"
     * give "101;102".
     */
    private void request() {
		// A null or empty group ends the drain by clearing isRunning at once.
		dataList = followDB.getTopGroupData();
		if (dataList == null || dataList.size() == 0) {
			isRunning = false;
		} else {
			String date = "";
			String matchIDs = "";
			int state = 0;
			for (int i = 0; i < dataList.size(); i++) {
				FollowDataModel dm = dataList.get(i);
				matchIDs += dm.getMatchIDs();
				if (i != dataList.size() - 1) {
					matchIDs += ";";
				}
				state = dm.getState();
				date = dm.getDate();
			}
			// Any state other than TYPE_FOLLOW or TYPE_CANCLE sends no request and posts no message.
			if (state == TYPE_FOLLOW) {
				requestTransaction(date, matchIDs, true);
			} else if (state == TYPE_CANCLE) {
				requestTransaction(date, matchIDs, false);
			}
		}
    }
    
    private void resetDownloadJob() {
        if (job != null) {
            job.cancel();
            job = null;
        }
    }
    
    private void requestTransaction(final String date, final String matchIDs, boolean isFollow) {
        String api;
        if (isFollow) {
            api = ServerGameLive.FOLLOW_MATCH;
        } else {
            api = ServerGameLive.CANCLE_FOLLOW;
        }
        // Cancels the previous job before job is reassigned, rather than just replacing it.
        resetDownloadJob();
        // A non-zero count means this call came from a delayed MESSAGE_NEXT scheduled by
        // retryTransaction.
        if (retryCount != 0) {
        	Log.d(MatchFollowService.class, "第" + retryCount + "次重试!!! 记录:date = " + date + " & matchId = " + matchIDs);
        }
        final long time = System.currentTimeMillis();
        job = DownLoadJobFactory.creatDownLoadJob(api, new ResultModel(), getDownloadJobParmas(date, matchIDs));
        job.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void onResponseError() {
            	retryTransaction();
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onCancelProgDlg() {
            }

            @Override
            public void downloadEnded(IModel dlModel) {
            	Log.d(MatchFollowService.class, "反馈时间:" + (System.currentTimeMillis() - time) / 1000 + "秒");
                // A missing reply, or one that is not a ResultModel, counts as a failure, the same
                // as a response error.
                if (dlModel == null || !(dlModel instanceof ResultModel)) {
                	retryTransaction();
                    return;
                }
                resultModel = (ResultModel) dlModel;
                switch (resultModel.getCode()) {
                // 9999: success, 8801: duplicate request
                case 9999:
                case 8801:
                	retryCount = 0;
                    // Deletes exactly the records that were sent (dataList) before asking for the
                    // next group, so they are gone before request reads the table again.
                    followDB.deleteRecord(dataList);
                    if (resultModel.getCode() == 8801) {
                        Log.d(MatchFollowService.class, "请求重复,数据库移除记录:date = " + date + " & matchId = " + matchIDs);
                    } else {
                        Log.d(MatchFollowService.class, "请求成功,数据库移除记录:date = " + date + " & matchId = " + matchIDs);
                    }
                    handler.obtainMessage(MESSAGE_NEXT).sendToTarget();
                    break;
                // Any other code is treated as a failure and takes the same retry path.
                default:
                	retryTransaction();
                    break;
                }
            }
        });
        job.start();
    }
    
    /**
     * Schedules a resend after retryCount × 400 ms: 400 ms after the first failure and 4000 ms
     * after the tenth, about 22 s in all. The eleventh consecutive failure resets the count and
     * sends MESSAGE_OVER, which leaves the group in the table.
     */
    private void retryTransaction() {
        if (retryCount < 10) {
        	retryCount++;
        	Message msg = handler.obtainMessage(MESSAGE_NEXT);
            handler.sendMessageDelayed(msg, retryCount * 2 * 200);
        } else {
        	retryCount = 0;
            handler.obtainMessage(MESSAGE_OVER).sendToTarget();
        }
    }

    /**
     * Besides the date and the match IDs, sends the device ID under the key dno.
     */
    private HashMap<String, String> getDownloadJobParmas(String date, String matchID) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put(INTENT_DATE, date);
        parms.put(INTENT_MATCH_IDS, "" + matchID);
        parms.put("dno", AppUtils.getDeviceID());
        return parms;
    }

    /**
     * Rejects an empty date or a negative ID (0 is accepted) and logs instead of starting the
     * service; for example, matchID 7 travels as the string "7".
     */
    public static void followMatches(Context context, String date, int matchID) {
        if (TextUtils.isEmpty(date) || matchID < 0) {
            Log.d("data is error    date = " + date + ",matchid = " + matchID);
            return;
        }
        Intent intent = new Intent(context, MatchFollowService.class);
        intent.putExtra(INTENT_DATE, date);
        intent.putExtra(INTENT_MATCH_IDS, "" + matchID);
        intent.putExtra(INTENT_USER, UserSessionManager.getLatestUserAccount());
        intent.putExtra(INTENT_TYPE, TYPE_FOLLOW);
        context.startService(intent);
    }

    /**
     * Uses the same checks and extras as followMatches, but with TYPE_CANCLE, so request sends the
     * queued record to the cancel endpoint.
     */
    public static void cancelMatches(Context context, String date, int matchID) {
        if (TextUtils.isEmpty(date) || matchID < 0) {
            Log.d("data is error    date = " + date + ",matchid = " + matchID);
            return;
        }
        Intent intent = new Intent(context, MatchFollowService.class);
        intent.putExtra(INTENT_DATE, date);
        intent.putExtra(INTENT_MATCH_IDS, "" + matchID);
        intent.putExtra(INTENT_USER, UserSessionManager.getLatestUserAccount());
        intent.putExtra(INTENT_TYPE, TYPE_CANCLE);
        context.startService(intent);
    }

}
