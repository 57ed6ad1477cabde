/*
 * Launches the manifest's launcher activity while the rule's replacement server runs, lets the
 * main looper run in 20 ms steps for two seconds, then draws the window's decor view into a PNG
 * and prints the text of every shown view. print walks the view tree depth first, so the lines
 * come out in the order the views sit in the layout. The screenshot needs a laid-out window, which
 * the looper rounds before it provide.
 */
package com.daldanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (mvn -B -q test -Dtest=StartApp): the replacement server, then
 * the manifest's launcher activity. When the first screen has settled it is saved to
 * target/start-screen.png and its visible text is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component names the class; asSubclass makes a launcher that is not
        // an Activity fail here with a ClassCastException instead of later inside buildActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and makes the activity visible;
        // windowFocusChanged(true) then delivers the focus callback a screen gets once it is on
        // top.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(launcher, launch).setup().windowFocusChanged(true);

        // two seconds of the app's time, with its background work answered
        for (int i = 0; i < 100; i++) {
            // The real sleep gives background threads time to reach the server and post back;
            // idleFor then moves the looper clock 20 ms and runs what is due, so 100 rounds make
            // two seconds of app time.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        Activity shown = screen.get();

        View window = shown.getWindow().getDecorView();
        // The decor view must already be laid out: a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getName() + " (screenshot: " + png.getAbsolutePath() + ")");
        print(window);
    }

    private static void print(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint instead, so an empty search field still shows its
            // placeholder; text made only of spaces is skipped below.
            CharSequence shown = text.getText().length() == 0 && text instanceof EditText ? text.getHint() : text.getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
