/*
 * Walks the compiled classes under target/classes/com and loads each top-level class without
 * running its static initializers. For each concrete Activity subclass whose simple name begins
 * with neither Base nor Abs, it asks the package manager for the activity's info and collects the
 * names it cannot find. The collected names are then compared with an empty list, so a failure
 * lists every undeclared screen at once.
 */
package com.qihoo.lotterymate;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * Android starts only the activities the manifest declares (Robolectric starts any): each screen of
 * the app's, all but the Base and Abs classes the screens extend, must be declared.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void everyScreenIsDeclared() throws Exception {
        // Relative to the working directory, so the classes must already be compiled there when
        // the test runs.
        Path classes = Paths.get("target/classes");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> undeclared = new ArrayList<>();
        try (Stream<Path> files = Files.walk(classes.resolve("com"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // For example "com/a/B.class" becomes "com.a.B.class".
                String name = classes.relativize(file).toString().replace('/', '.');
                // Resources and nested or anonymous classes, whose file names contain '$', are
                // skipped.
                if (!name.endsWith(".class") || name.contains("$")) {
                    continue;
                }
                // The 6 characters of ".class" are cut off, and initialize is false, so loading
                // the class runs none of its static code.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, getClass().getClassLoader());
                if (Activity.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())
                        && !type.getSimpleName().matches("(Base|Abs).*")) {
                    try {
                        // Throws NameNotFoundException when the manifest does not declare the
                        // component.
                        packages.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), type), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        undeclared.add(type.getName());
                    }
                }
            }
        }
        // Comparing with an empty list, rather than asserting emptiness, puts the undeclared names
        // into the failure message.
        assertEquals(new ArrayList<String>(), undeclared);
    }
}
