package com.qihoo.lotterymate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.DownloadJobListener;
import com.qihoo.lotterymate.server.model.IModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigModelTest {

    /** The splash's config request (NewSplashActivity.loadOnlineSetting) through the app's engine. */
    @Test
    public void startConfigBringsTheAdPopUpAndQuizSettings() throws Exception {
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        final List<IModel> ended = new ArrayList<>();
        DownloadJob job = new DownloadJob(ServerUri.QUERY_APP_CONF_URL + "?item=st", new AppConfigModel());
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

        AppConfigModel conf = (AppConfigModel) ended.get(0);
        AppConfigModel.BootAdConf ad = conf.getAdConf();
        assertTrue(ad.isShow());
        assertEquals("http://images.example/u/boot-ad.png", ad.getImg());
        assertEquals(1, ad.getLinkType());
        assertEquals("604", ad.getLink());
        assertEquals("607", conf.getPopConf().getLink());
        assertTrue(conf.getQuizConf().isShow());
        assertEquals("http://m.lottery.example/quiz/", conf.getQuizConf().getUrl());
    }
}
