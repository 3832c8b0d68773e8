package com.qihoo.lotterymate.server.job;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.lotterymate.server.model.IModel;

import java.util.ArrayList;
import java.util.List;

/** Tests: starts a job and runs the main looper until its listener gets the model (or null). */
public final class JobRunner {

    private JobRunner() {
    }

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
        for (int i = 0; i < 500 && ended.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ended.get(0);
    }
}
