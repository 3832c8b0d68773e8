package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.smart.mediaplayer.view.QihooVideoView;
import com.qihoo.smart.player.utils.LibUtils;
import com.qihoo.smartvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import stubs.server.StubServer;

/** The video screen (VideoPlayerActivity): a served web page is sniffed for its video, which then plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPlayerActivityTest.ShadowQMediaPlayer.class, instrumentedPackages = "com.qihoo.qplayer")
public class VideoPlayerActivityTest {

    /** The decoder library's native entry point the player view calls before each video. */
    @Implements(QMediaPlayer.class)
    public static class ShadowQMediaPlayer {
        @Implementation
        protected static void cleanSurface() {
        }
    }

    @Test
    public void theSnifferFindsTheVideoOfTheServedPageAndThePlayerPlaysIt() throws Exception {
        StubServer.start();
        // the decoder library is present (on this CPU it is not loaded, the view still plays through)
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/libs/video/"
                + "libmediaplayer-armeabi" + LibUtils.getLibNameSuffix() + ".so");
        lib.getParentFile().mkdirs();
        lib.createNewFile();

        String page = "http://movie.example/play/2.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.KEY_URL_TYPE, VideoPlayerActivity.URL_TYPE_WEB)
                .putExtra(VideoPlayerActivity.KEY_URL, page);
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoSnifferView sniffer = (VideoSnifferView) activity.findViewById(R.id.web_view);
        assertEquals(page, shadowOf(sniffer).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());

        // the page has loaded: the sniffer injects video_sniffer.js, which runs in the served page
        shadowOf(sniffer).getWebViewClient().onPageFinished(sniffer, page);
        PageScript.run(PageScript.fetch(page), shadowOf(sniffer).getLastEvaluatedJavascript(), sniffer,
                "__qihoo_smart_video__bridge");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        QihooVideoView video = (QihooVideoView) activity.findViewById(R.id.surface_view);
        assertEquals("http://movie.example/media/2.mp4", shadowOf(video).getVideoPath());
    }
}
