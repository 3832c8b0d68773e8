/*
 * Keeps per-user post state (liked, replied and read posts, message and fan counts) in a
 * SharedPreferences file named after the current user's QID, and runs like requests through a
 * queue, one network job at a time. Each flag kind is a serialized HashMap keyed by post id under
 * its own preference key: the has* checks deserialize it and test key presence, while doReply
 * reads it, adds an entry and writes it back. addJobPraise appends a job, and each job reports
 * back through downloadEnded and the error callbacks, which advance, retry or empty the queue and
 * notify the registered listeners. The queue, the listener list and the retry count are shared by
 * every caller through the single instance from getInstance.
 */
package com.qihoo.lotterymate.group;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.lotterymate.App;
import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.api.user.UserSessionManager;
import com.qihoo.lotterymate.group.interfaces.PostManagerListener;
import com.qihoo.lotterymate.group.model.PraiseModel;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.Log;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * PostManager
 * - 帖子管理
 * - 使用方式:
 * - PostManager.getInstance().setPostManagerListner();
 * - PostManager.getInstance().hasPraised("");
 * - PostManager.getInstance().addJobPraise("", "");
 */
public class PostManager implements DownLoadJobInterceptableListener {
    private static PostManager          instance;
    /**
     * Pending like requests in arrival order; index 0 is the job running or about to run, and
     * every callback acts on that head entry.
     */
    private static ArrayList<JobBundle> jobs;
    /**
     * Shared by all callers; a listener registered twice is kept twice and so receives each
     * callback twice.
     */
    private static ArrayList<PostManagerListener> listeners = new ArrayList<PostManagerListener>();
    /**
     * Retries spent on the head job; reset to 0 whenever the head is removed or the queue is
     * emptied, so each job gets its own budget.
     */
    private        int                  count               = 0; // 重试次数
    // 数据存入SharePreference中
    private static final String KEY_PRAISE    = "keyPraise";            // 点赞
    private static final String KEY_REPLY     = "keyReply";             // 回复
    private static final String KEY_READED    = "keyReaded";            // 话题已读
    private static final String KEY_MSG_COUNT = "keyMsgCount";          // 消息数
    private static final String KEY_FANS_COUNT = "keyFansCount";        // 粉丝数
    /**
     * Refers to whichever QID-named preferences file was opened last; clear() wipes that one.
     */
    private        SharedPreferences   sharedPreferences;            // 本地存储工具对象

    private PostManager() {

    }

    public static PostManager getInstance() {
        // The first call also replaces the queue and the listener list with fresh empty lists.
        if (instance == null) {
            instance = new PostManager();
            jobs = new ArrayList<JobBundle>();
            listeners = new ArrayList<PostManagerListener>();
        }
        return instance;
    }

    /**
     * - 设置回调
     * - 支持多个回调监听
     */
    public void setPostManagerListner(PostManagerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * - 移除回调
     */
    public void removePostManagerListener(PostManagerListener listener) {
        // ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
        // stays registered once.
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * - 清理回调
     */
    public void clearListener() {
        listeners.clear();
    }

    /**
     * 检测是否已赞
     * @param pid     帖子id
     * @return boolean true 表示已赞 false 表示无赞
     */
    public boolean hasPraised(String pid) {
        return keyDistinction(KEY_PRAISE, pid);
    }

    /**
     * 检测是否已回复
     * @param pid     帖子id
     * @return boolean true 表示已回复 false 表示未回复
     */
    public boolean hasReplyed(String pid) {
        return keyDistinction(KEY_REPLY, pid);
    }

    /**
     * 检测 话题是否已读
     * @param pid     帖子id
     * @return boolean true 表示已读 false 表示未读
     */
    public boolean hasReaded(String pid) {
        return keyDistinction(KEY_READED, pid);
    }

    /**
     * @param key 存储的key,数据存于以QID命名的SharedPreferences中
     * @param pid 帖子ID
     */
    private boolean keyDistinction(String key, String pid) {
        boolean bResult = false;
        // Without a logged-in QID there is no per-user file to read, so the answer is false; any
        // read or deserialization failure is also reported as false.
        if (UserSessionManager.getInstance().getQID() != null
                && !UserSessionManager.getInstance().getQID().equals("")) {
            try {
                praintHashMap(getHashMapDeserialization(key));
                // A post counts as marked as soon as its id is a key; the stored value is not
                // inspected.
                if (getHashMapDeserialization(key).containsKey(pid)) {
                    bResult = true;
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }
        private void praintHashMap(HashMap<String, String> map) {
    }
    /**
     * @param key 从以QID命名的SharedPreferences中读取该key的值并反序列化,无数据时返回空表
     */
    private HashMap<String, String> getHashMapDeserialization(String key) throws StreamCorruptedException,
            IOException, ClassNotFoundException {
        // Each call reopens the file for the current QID, so after a user switch the other user's
        // maps are read.
        sharedPreferences = App.getContext().getSharedPreferences(UserSessionManager.getInstance().getQID(),
                Context.MODE_PRIVATE);
        HashMap<String, String> map;
        String serStr = sharedPreferences.getString(key, "");
        // A missing key yields the "" default, which becomes an empty table rather than an error.
        if (serStr.equals("")) {
            map = new HashMap<String, String>();
        } else {
            // Reverses serializaHashMap: URL-decoding restores the Latin-1 text, and ISO-8859-1
            // turns each char back into one byte, e.g. stored "%C2%AC" decodes to U+00AC and then
            // to byte 0xAC.
            String redStr = java.net.URLDecoder.decode(serStr, "UTF-8");
            java.io.ByteArrayInputStream byteArrayInputStream = new java.io.ByteArrayInputStream(
                    redStr.getBytes("ISO-8859-1"));
            java.io.ObjectInputStream objectInputStream = new java.io.ObjectInputStream(byteArrayInputStream);
            // The cast relies on the stored object being the HashMap written by serializaHashMap
            // under the same key.
            map = (HashMap<String, String>) objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
        }
        return map;
    }

    /**
     * @param key 用哪个key去标识
     * @param map 数据存储
     */
    private void serializaHashMap(String key, HashMap<String, String> map) throws IOException {
        sharedPreferences = App.getContext().getSharedPreferences(UserSessionManager.getInstance().getQID(),
                Context.MODE_PRIVATE);
        String serStr;
        praintHashMap(map);
        java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream objectOutputStream = new java.io.ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(map);

        // Java serialization yields arbitrary bytes; decoding them as ISO-8859-1 maps each byte 0
        // to 255 onto one char without loss, and URL-encoding turns that into ASCII text for
        // putString, e.g. byte 0xAC becomes "%C2%AC".
        serStr = java.net.URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString(key, serStr);
        Log.d(getClass(), "serializa result is " + serStr);
        mEditor.commit();
    }

    /**
     * - 回复了
     * - 存储回复的帖子 key 和回复的时间戳 value
     *
     * @param pid 帖子id
     */
    public void doReply(String pid) {
        try {
            // Read-modify-write of the whole reply map; the value is the reply time in epoch
            // milliseconds, so replying again to the same pid overwrites it. Failures are only
            // printed, and the stored map stays as it was.
            HashMap<String, String> reAns = getHashMapDeserialization(KEY_REPLY);
            reAns.put(pid, Long.toString(System.currentTimeMillis()));
            serializaHashMap(KEY_REPLY, reAns);
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * - 网络点赞,加入点赞JOB队列,依次执行
     */
    public void addJobPraise(String gid, String pid) {
        // The job reports its result back to this manager, whose callbacks drive the queue.
        DownloadJob job = new DownloadJob(
                ServerUri.combinUri(ServerGroup.GROUP_SERVER_PATH, ServerGroup.GROUP_POSTS_LIKE),
                new PraiseModel(), new PraiseModel().formatRequestParms(gid, pid));
        job.setDownloadJobListener(this);
        JobBundle b = new JobBundle();
        b.setJob(job);
        b.setPid(pid);
        jobs.add(b);
        // Only the head job is started here; if it is already running the new job just waits. E.g.
        // two quick calls: the first finds itself at index 0, not running, and starts; the second
        // sees the first running and waits until downloadEnded removes the head and starts it.
        if (!jobs.get(0).getJob().isRunning()) {
            jobs.get(0).getJob().start();
        }
    }

    @Override
    public void downloadEnded(IModel model) {
        // Only like results are handled; other models leave the queue untouched.
        if (model instanceof PraiseModel) {
            PraiseModel p = (PraiseModel) model;
            // 1.解析成功的回调
            if (p.getCode() == 9999) {
                // 回调点赞结果
                if (listeners.size() > 0) {
                    for (PostManagerListener listener : listeners) {
                        int result = 0;
                        // result 表示点赞数的变化
                        if (p.getMessage().equals("add")) {
                            result = 1;
                        } else if (p.getMessage().equals("del")) {
                            result = -1;
                        } else {
                            result = 0;
                        }
                        // The pid comes from the head bundle, which is the job that just finished,
                        // since only one runs at a time.
                        listener.onPraiseResult(jobs.get(0).getPid(), result);
                    }
                }
                // 移除本次JOB
                Log.d(getClass(), "点赞成功,结果:" + p.getMessage());
                count = 0;
                // Drop the finished head and start the next, keeping a single request in flight.
                jobs.remove(0);
                // 执行下一个点赞JOB
                if (jobs.size() > 0) {
                    jobs.get(0).getJob().start();
                }
            }
            // 2.解析成功,但是没有登录的回调
            else if (p.getCode() == 1003) {
                // - 如果遇到未登录
                // - 通知登录校验失败并清空Job队列
                Log.d(getClass(), p.getMessage());
                // Not logged in: each listener is told, and all queued likes are discarded rather
                // than sent.
                if (listeners.size() > 0) {
                    for (PostManagerListener listener : listeners) {
                        listener.onLoginCheckError();
                    }
                }
                jobs.clear();
                count = 0;
            }
            // 3.服务端返回提示信息,显示后执行下一个点赞JOB
            else if (p.getCode() == 2108) {
                // Shows the server's message, then drops this job without retrying and moves on to
                // the next.
                AppToastUtil.showToast(p.getMessage());
                count = 0;
                jobs.remove(0);
                if (jobs.size() > 0) {
                    jobs.get(0).getJob().start();
                }
            }
            // 4.其他回调 - 最多3次的网络重试
            else {
                // Any other code is treated as a failure of the head job and goes through the
                // retry budget.
                reTry();
            }
        }
    }

    /**
     * - 重新执行队列首位的JOB,超过重试次数则移除并执行下一个
     */
    private void reTry() {
        // A budget of 3 retries means a head job runs at most 4 times. Trace: failures seen with
        // count 0, 1 and 2 restart it and raise count to 3; the fourth failure finds count 3 and
        // drops the job.
        if (count < 3) {
            jobs.get(0).getJob().cancel();
            jobs.get(0).getJob().start();
            count++;
        } else {
            count = 0;
            jobs.remove(0);
            if (jobs.size() > 0) {
                jobs.get(0).getJob().start();
            }
        }
    }

    @Override
    public void onCancelProgDlg() {

    }

    /**
     * Pairs a queued job with the post id it targets, so downloadEnded can report which post a
     * result belongs to.
     */
    class JobBundle {
        DownloadJob job;
        String      pid;

        public DownloadJob getJob() {
            return job;
        }

        public void setJob(DownloadJob job) {
            this.job = job;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }
    }

    @Override
    public void onPrepareParams() {

    }

    @Override
    public void onResponseError() {
        // Response errors, interception and connection errors all abandon the whole queue instead
        // of retrying, and reset the retry count.
        jobs.clear();
        count = 0;
    }

    @Override
    public void onIntercept() {
        jobs.clear();
        count = 0;
    }

    @Override
    public void onConnectedError(int httpStatusCode) {
        jobs.clear();
        count = 0;
        // Also shows a generic request-error toast; the HTTP status code is not used.
        AppToastUtil.showRequestErrorToast();
    }

    /**
     * 获取消息数
     */
    public int getMsgCount() {
        return numGet(KEY_MSG_COUNT);
    }

    /**
     * 设置消息数
     */
    public void setMsgCount(int msgCount) {
        numSet(KEY_MSG_COUNT, msgCount);
    }

    /**
     * 获取粉丝数
     */
    public int getFansCount() {
        return numGet(KEY_FANS_COUNT);
    }

    /**
     * 设置粉丝数
     * @param fansCount 粉丝数
     */
    public void setFansCount(int fansCount) {
        numSet(KEY_FANS_COUNT, fansCount);
    }

    /**
     * 在以QID命名的SharedPreferences中根据key存储值
     *
     * @param num 存储的数值
     */
    private void numSet(String key, int num) {
        // Without a logged-in QID the write is skipped without notice.
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getQID())) {
            sharedPreferences = App.getContext().getSharedPreferences(UserSessionManager.getInstance().getQID(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            mEditor.putInt(key, num);
            Log.d(getClass(), " num setin is " + num + " <> key is " + key);
            mEditor.commit();
        }
    }

    /**
     * 在以QID命名的SharedPreferences中根据key获取存储值
     * @return int 存储的数值
     */
    private int numGet(String key) {
        // Stays 0 when there is no QID or when nothing was stored under the key.
        int num = 0;
        if (!TextUtils.isEmpty(UserSessionManager.getInstance().getQID())) {
            sharedPreferences = App.getContext().getSharedPreferences(UserSessionManager.getInstance().getQID(),
                    Context.MODE_PRIVATE);
            num = sharedPreferences.getInt(key, 0);
            Log.d(getClass(), "numGet -> num is " + num + " <> key is " + key);
        } else {
            Log.d(getClass(), "numGet no result");
        }
        return num;
    }

    public void clear() {
        // Wipes every key in the last opened per-user file, flags and counts alike; does nothing
        // if no accessor has opened a file yet.
        if (sharedPreferences != null)
            sharedPreferences.edit().clear().commit();
    }
}
