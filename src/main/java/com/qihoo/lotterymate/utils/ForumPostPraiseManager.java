/*
 * Queues forum post praise requests and runs them one at a time, passing each outcome to
 * registered listeners. addJobPraise appends a DownloadJob with its post id and starts the queue
 * head if it is idle. Because the manager listens to every job, downloadEnded handles the head's
 * response, notifies listeners, drops the head and starts the next job. Failed responses restart
 * the head a few times before dropping it, while connection or response errors clear the whole
 * queue. The queue and listener list are static and are created only in getInstance.
 */
package com.qihoo.lotterymate.utils;

import com.qihoo.lotterymate.model.forum.PraiseModel;
import com.qihoo.lotterymate.net.ServerUri;
import com.qihoo.lotterymate.server.job.DownLoadJobInterceptableListener;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.widgets.toast.AppToastUtil;

import java.util.ArrayList;

/**
 * 论贴点赞结果管理器
 */
public class ForumPostPraiseManager implements DownLoadJobInterceptableListener {

    private static ForumPostPraiseManager instance;
    /**
     * FIFO queue whose element 0 is the job in flight; that job's pid is what listeners receive.
     */
    private static ArrayList<JobBundle> jobs;
    private static ArrayList<OnPraiseResultListener> listeners;
    /**
     * Retries spent on the head job; reset whenever the head changes or the queue is cleared.
     */
    private int count = 0;

    /**
     * Pairs a job with its post id so downloadEnded can tell listeners which post the head's
     * result belongs to.
     */
    class JobBundle {
        DownloadJob job;
        String pid;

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

    public static ForumPostPraiseManager getInstance() {
        if (instance == null) {
            instance = new ForumPostPraiseManager();
            jobs = new ArrayList<JobBundle>();
            listeners = new ArrayList<OnPraiseResultListener>();
        }
        return instance;
    }

    /**
     * 注册结果监听器
     *
     * @param l
     */
    public void registerOnPraiseResultListener(OnPraiseResultListener l) {
        if (listeners != null) {
            listeners.add(l);
        }
    }

    /**
     * 去掉注册结果的监听
     *
     * @param l
     */
    public void removeOnPraiseResultListener(OnPraiseResultListener l) {
        if (listeners != null) {
            try {
                listeners.remove(l);
            } catch (Exception e) {
            }
        }
    }

    //保存Job
    public void addJobPraise(String teamId, String pid) {
        PraiseModel praiseModel = new PraiseModel();
        DownloadJob job = new DownloadJob(ServerUri.URL_FORUM_LIKE_IT, praiseModel, praiseModel.formatRequestParms(teamId, pid));
        job.setDownloadJobListener(this);
        JobBundle bundle = new JobBundle();
        bundle.setJob(job);
        bundle.setPid(pid);
        jobs.add(bundle);
        // Only the head is started; a job added while the head runs waits until jobsContinue or
        // reTry starts it.
        if (!jobs.get(0).getJob().isRunning()) {
            jobs.get(0).getJob().start();
        }
    }

    @Override
    public void onIntercept() {
        // Drops every queued job silently, with no toast and no listener call.
        jobs.clear();
        count = 0;
    }

    @Override
    public void onConnectedError(int httpStatusCode) {
        jobs.clear();
        count = 0;
        AppToastUtil.showRequestErrorToast();
    }

    @Override
    public void onPrepareParams() {
    }

    @Override
    public void onCancelProgDlg() {

    }

    @Override
    public void downloadEnded(IModel response) {
        if (response instanceof PraiseModel) {
            if (((PraiseModel) response).getCode() == 9999) { // 成功返回
                int result = 0;
                // "add" gives 1, "del" gives -1, and any other message leaves 0.
                if (((PraiseModel) response).getMessage().equals("add")) {
                    result = 1;
                } else if (((PraiseModel) response).getMessage().equals("del")) {
                    result = -1;
                }
                for (OnPraiseResultListener l : listeners) {
                    l.onPraiseResult(jobs.get(0).getPid(), result);
                }
                jobsContinue();
            } else if (((PraiseModel) response).getCode() == 2108) {
                // For this code the server message is shown and the head is dropped without
                // notifying listeners or retrying.
                AppToastUtil.showToast(((PraiseModel) response).getMessage());
                jobsContinue();
            } else {
                reTry();
            }
        }
    }

    /**
     * 移除当前任务，并启动队列中的下一个任务
     */
    private void jobsContinue() {
        count = 0;
        jobs.remove(0);
        if (jobs.size() > 0) {
            jobs.get(0).getJob().start();
        }
    }

    private void reTry() {
        // Restarts the head while count is 0, 1 or 2, so a job gets at most four attempts; on the
        // fourth failure it is dropped unreported and the next job starts.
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
    public void onResponseError() {
        AppToastUtil.showRequestErrorToast();
        jobs.clear();
        count = 0;
    }

    /**
     * 点赞后结果状态监听器
     */
    public interface OnPraiseResultListener {
        void onPraiseResult(String pid, int hasPraised);
    }
}
