/*
 * Robolectric tests that open VideoPlayerActivity on a page served by StubServer and check that
 * the sniffed video plays. The sniff helper replays what a real WebView would do after loading the
 * page, then idles the main looper so that posted results land before the asserts. The two shadows
 * replace the native parts, so the decoder counts as loaded whenever a file exists at the checked
 * path. playerWithDecoder creates an empty library file before starting the player. The bridge
 * test starts without that file, so the player must download its decoder first.
 */
package com.qihoo.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.lotterymate.activity.BrowserActivity;
import com.qihoo.lotterymate.api.RunJavaScript;
import com.qihoo.qplayer.QMediaPlayer;
import com.qihoo.smart.mediaplayer.view.QihooVideoView;
import com.qihoo.smart.player.utils.LibUtils;
import com.qihoo.smartvideoplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

import stubs.server.StubServer;

/** The video screen (VideoPlayerActivity): a served web page is sniffed for its video, which then plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VideoPlayerActivityTest.ShadowQMediaPlayer.class, VideoPlayerActivityTest.ShadowLibUtils.class},
        instrumentedPackages = {"com.qihoo.qplayer", "com.qihoo.smart.player.utils"})
public class VideoPlayerActivityTest {

    /**
     * The device's loader of the decoder, a native library for an ARM phone that this JVM cannot load:
     * the library loads when it lies where LibUtils looks for it.
     */
    @Implements(LibUtils.class)
    public static class ShadowLibUtils {
        @Implementation
        protected static boolean loadCommonLibrary() {
            // The libPath null check comes first, so loading fails until a path has been set; the
            // file's contents are never read, so an empty file passes.
            return LibUtils.libPath != null && LibUtils.isLibraryExist(LibUtils.libPath);
        }
    }

    /** The decoder library's native entry point the player view calls before each video. */
    @Implements(QMediaPlayer.class)
    public static class ShadowQMediaPlayer {
        /**
         * The empty body skips the native call entirely; nothing is drawn or cleared.
         */
        @Implementation
        protected static void cleanSurface() {
        }
    }

    /** The player's page has loaded: the sniffer injects video_sniffer.js, which runs in the served page. */
    private static void sniff(VideoPlayerActivity activity, String page) throws Exception {
        VideoSnifferView sniffer = (VideoSnifferView) activity.findViewById(R.id.web_view);
        // Checking the loaded URL first makes sure the script below runs against the page the
        // player actually opened.
        assertEquals(page, shadowOf(sniffer).getLastLoadedUrl());
        // Robolectric never calls the WebViewClient on its own, so the page-finished callback is
        // driven by hand; this is what makes the sniffer evaluate its script.
        shadowOf(sniffer).getWebViewClient().onPageFinished(sniffer, page);
        // The script the sniffer evaluated last is run by PageScript on the fetched page, with the
        // sniffer passed in under that bridge name so the script can report back to it.
        PageScript.run(PageScript.fetch(page), shadowOf(sniffer).getLastEvaluatedJavascript(), sniffer,
                "__qihoo_smart_video__bridge");
        // Work the bridge posts to the main thread runs only here; without this idle the views
        // would still show the loading state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The decoder library is present, and the player opens on a served page. */
    private static ActivityController<VideoPlayerActivity> playerWithDecoder(String page) throws Exception {
        // The server must be up before setup(), because the activity loads the page while it is
        // being created.
        StubServer.start();
        File lib = new File(RuntimeEnvironment.getApplication().getFilesDir().getParent() + "/libs/video/"
                + "libmediaplayer-armeabi" + LibUtils.getLibNameSuffix() + ".so");
        // A fresh app sandbox has no libs/video directory, so it is created before the empty file.
        lib.getParentFile().mkdirs();
        lib.createNewFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.KEY_URL_TYPE, VideoPlayerActivity.URL_TYPE_WEB)
                .putExtra(VideoPlayerActivity.KEY_URL, page);
        // setup() takes the activity through create, start and resume, so the page request has
        // already been issued when this returns.
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    @Test
    public void theSnifferFindsTheVideoOfTheServedPageAndThePlayerPlaysIt() throws Exception {
        String page = "http://movie.example/play/2.html";
        VideoPlayerActivity activity = playerWithDecoder(page).get();
        // The progress view stays visible until sniffing has found a video.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_view).getVisibility());
        sniff(activity, page);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_player_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
        QihooVideoView video = (QihooVideoView) activity.findViewById(R.id.surface_view);
        // The player gets the media URL that the page points to, not the page URL itself:
        // play/2.html leads to media/2.mp4.
        assertEquals("http://movie.example/media/2.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void aSecondVideoOpenedOverThePlayerPlaysInIt() throws Exception {
        ActivityController<VideoPlayerActivity> player = playerWithDecoder("http://movie.example/play/2.html");
        VideoPlayerActivity activity = player.get();
        sniff(activity, "http://movie.example/play/2.html");

        String page = "http://movie.example/play/1.html";
        // Robolectric only records the started activity. The recorded intent is therefore handed
        // back through newIntent, so the already-open player receives it.
        VideoPlayerActivity.launchByWebUrl(activity, page);
        player.newIntent(shadowOf(activity).getNextStartedActivity());
        sniff(activity, page);
        QihooVideoView video = (QihooVideoView) activity.findViewById(R.id.surface_view);
        // The same view now holds the second clip's path, which shows the new intent replaced the
        // first video.
        assertEquals("http://movie.example/media/1.mp4", shadowOf(video).getVideoPath());
    }

    /** An article's bridge action 678 opens the player, which fetches its decoder from the stand-in and plays the clip. */
    @Test
    public void bridgeCode678OpensThePlayerWhichDownloadsItsDecoderAndPlaysTheClip() throws Exception {
        // No library file is created here, so the decoder is missing when the player opens.
        StubServer.start();
        Activity article = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra(BrowserActivity.INTENT_KEY_URL, "http://app-domain.example/news/3001.html")).setup().get();
        // The article's "lotteryJs" interface is called directly with the JSON a page would send,
        // which carries action 678 and the video page.
        String page = "http://movie.example/play/1.html";
        ((RunJavaScript) shadowOf((WebView) article.findViewById(com.qihoo.lotterymate.R.id.act_browser_webview))
                .getJavascriptInterface("lotteryJs"))
                .runOnAndroidJavaScript("{\"resultCode\":0,\"actionCode\":678,\"url\":\"" + page + "\"}");
        // The article's start request is read from the application's record of started activities.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        sniff(activity, page);

        // no decoder yet: it is fetched for this CPU, unpacked, and the clip plays
        for (int i = 0; i < 100 && activity.findViewById(R.id.surface_view) == null; i++) {
            // The decoder download runs off the main thread. The loop polls up to 100 times at 100
            // ms each (about 10 s), idling after every sleep, and stops as soon as surface_view
            // exists.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The plugin archive is named with the same suffix as the library file.
        String plugin = "/plugins/armeabi" + LibUtils.getLibNameSuffix() + ".zip";
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.host().equals("downloads.example") && r.path().equals(plugin)));
        // This check passes only if the downloaded archive was unpacked where the library is
        // looked for.
        assertTrue(LibUtils.isLibraryExist(activity, ""));
        QihooVideoView video = (QihooVideoView) activity.findViewById(R.id.surface_view);
        assertEquals("http://movie.example/media/1.mp4", shadowOf(video).getVideoPath());
    }
}
