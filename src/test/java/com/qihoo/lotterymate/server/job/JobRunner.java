package com.qihoo.lotterymate.server.job;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.model.IModel;
import com.qihoo.lotterymate.server.utils.HttpUtil;

import org.apache.http.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Tests: runs requests through the app's engine (DownloadJob) and waits for their model. */
public final class JobRunner {

    private JobRunner() {
    }

    private static List<String> kept;
    private static String session;

    /** Adds the T cookie of every POST answer to the list, as App hands it to UserSessionManager. */
    public static void keepSessions(List<String> into) {
        kept = into;
        listen();
    }

    /** The session (T cookie) the next requests carry, as App sends the stored one; null for none. */
    public static void useSession(String t) {
        session = t;
        listen();
        ServerApplication.getInstance().getSessionWorkListener().onDownLoadJobStart();
    }

    private static void listen() {
        ServerApplication.getInstance().setSessionWorkListener(new SessionWorkListener() {
            @Override
            public void onResponseHeaderUpdate(Header[] headers) {
                String t = HttpUtil.readHeaders(headers).get("T");
                if (t != null && kept != null) {
                    kept.add(t);
                }
            }

            @Override
            public void onDownLoadJobStart() {
                ServerApplication.getInstance().setHasCookie(session != null);
                ServerApplication.getInstance().updateCookie("T=" + (session == null ? "" : session));
            }
        });
    }

    /** POSTs the name/value pairs (a GET with none) and returns the model downloadEnded got (null on error). */
    public static IModel load(String url, IModel model, String... params) throws InterruptedException {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            map.put(params[i], params[i + 1]);
        }
        return run(params.length == 0 ? new DownloadJob(url, model) : new DownloadJob(url, model, map));
    }

    /** Starts the job and lets the main looper run until it ends (10 s at most). */
    public static IModel run(DownloadJob job) throws InterruptedException {
        final List<IModel> ended = new ArrayList<>();
        job.setDownloadJobListener(new DownloadJobListener() {
            @Override
            public void downloadEnded(IModel model) {
                ended.add(model);
            }

            @Override
            public void onPrepareParams() {
            }

            @Override
            public void onCancelProgDlg() {
            }

            @Override
            public void onResponseError() {
            }
        });
        job.start();
        for (int i = 0; i < 1000 && ended.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (ended.isEmpty()) {
            throw new AssertionError("no answer to " + job);
        }
        return ended.get(0);
    }
}
