/*
 * Checks the start-up config request, sent as a DownloadJob to the config URL with item=st,
 * parsing into the boot ad, pop-up and quiz settings of AppConfigModel.
 */
package com.qihoo.lotterymate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.lotterymate.api.ServerUri;
import com.qihoo.lotterymate.server.ServerApplication;
import com.qihoo.lotterymate.server.job.DownloadJob;
import com.qihoo.lotterymate.server.job.JobRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigModelTest {

    /** The splash's config request (NewSplashActivity.loadOnlineSetting) through the app's engine. */
    @Test
    public void startConfigBringsTheAdPopUpAndQuizSettings() throws Exception {
        StubServer.start();
        ServerApplication.setContext(RuntimeEnvironment.getApplication());
        // JobRunner.run returns the model it was given, now filled from the reply.
        AppConfigModel conf = (AppConfigModel) JobRunner.run(
                new DownloadJob(ServerUri.QUERY_APP_CONF_URL + "?item=st", new AppConfigModel()));
        AppConfigModel.BootAdConf ad = conf.getAdConf();
        assertTrue(ad.isShow());
        assertEquals("http://images.example/u/boot-ad.png", ad.getImg());
        assertEquals(1, ad.getLinkType());
        // Link type 1 carries its target as the string 604.
        assertEquals("604", ad.getLink());
        assertEquals("607", conf.getPopConf().getLink());
        assertTrue(conf.getQuizConf().isShow());
        assertEquals("http://app-domain.example/quiz/", conf.getQuizConf().getUrl());
    }
}
