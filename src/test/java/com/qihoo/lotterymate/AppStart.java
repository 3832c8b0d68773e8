/*
 * Walks the app forward from its launcher intent, one screen at a time. start builds each activity
 * with Robolectric and asks settle for the next started intent before calling show, so show sees a
 * screen whose requests and timers have already run. show prints the texts of visible views
 * (collected by collectTexts) and writes the drawn window to a file. A screen that starts no
 * activity within the wait ends the walk.
 */
package com.qihoo.lotterymate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.lotterymate.activity.NewSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.StubServer;

/**
 * The start command (README): the stand-in servers come up, then the app starts from its launcher
 * under Robolectric and goes on as on a phone. Each screen it reaches is printed (activity and the
 * texts shown) and saved as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A relative path, so it resolves against the working directory of the test run.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void start() throws Exception {
        StubServer.start();
        // mkdirs creates the parent directories as needed; a later run writes files with the same
        // names over the old ones.
        SCREENS.mkdirs();
        // Built with ACTION_MAIN and CATEGORY_LAUNCHER, as the system builds it when the launcher
        // icon is tapped.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), NewSplashActivity.class.getName());
        Activity screen = Robolectric.buildActivity(NewSplashActivity.class, launcher).setup().get();
        // n numbers the screens from 1 for the printout and file names; the cap of ten ends a
        // chain of screens that keep opening one another.
        for (int n = 1; screen != null && n <= 10; n++) {
            Intent next = settle();
            show(n, screen);
            // The started intent is passed on, so its extras reach the new screen; its class is
            // loaded by the component's class name.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets requests and timers run (up to ten seconds) until the screen opens another one. */
    private static Intent settle() throws InterruptedException {
        // 100 rounds, each moving the main looper's clock 100 ms and then sleeping 100 ms of real
        // time: ten seconds of looper time, about twenty of wall time at most.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each start is seen once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component are skipped, and the polling goes on.
            if (next != null && next.getComponent() != null) {
                // Runs what is already due on the main looper before handing back the next intent.
                shadowOf(Looper.getMainLooper()).idle();
                return next;
            }
            // The real sleep lets background threads deliver their answers to the looper before
            // the next round.
            Thread.sleep(100);
        }
        return null;
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== screen " + n + ": " + screen.getClass().getName());
        System.out.println(texts);
        // A window that was never laid out has zero width or height, and createBitmap rejects zero
        // sizes; such screens are only printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // For example "1-NewSplashActivity.png" for the first screen.
            File file = new File(SCREENS, n + "-" + screen.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + file);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; each kept text goes on its own line, indented by three spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("   ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
