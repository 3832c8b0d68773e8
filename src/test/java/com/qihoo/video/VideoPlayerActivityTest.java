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

/** The video screen (VideoPlayerActivity): a web page is sniffed for its video, which then plays. */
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
    public void theVideoFoundInAPageGoesToThePlayer() throws Exception {
        // the decoder library is present (on this CPU it is not loaded, the view still plays through)
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/libs/video/"
                + "libmediaplayer-armeabi" + LibUtils.getLibNameSuffix() + ".so");
        lib.getParentFile().mkdirs();
        lib.createNewFile();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.KEY_URL_TYPE, VideoPlayerActivity.URL_TYPE_WEB)
                .putExtra(VideoPlayerActivity.KEY_URL, "http://movie.example/play/1.html");
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoSnifferView sniffer = (VideoSnifferView) activity.findViewById(R.id.web_view);
        assertEquals("http://movie.example/play/1.html", shadowOf(sniffer).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());

        // what video_sniffer.js reports for that page's <video>
        sniffer.onVideoFound("{\"data\":{\"title\":\"本周进球集锦\",\"skip_ad\":0,"
                + "\"urls\":[{\"videourl\":\"http://movie.example/media/1.mp4\"}]}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        QihooVideoView video = (QihooVideoView) activity.findViewById(R.id.surface_view);
        assertEquals("http://movie.example/media/1.mp4", shadowOf(video).getVideoPath());
    }
}
