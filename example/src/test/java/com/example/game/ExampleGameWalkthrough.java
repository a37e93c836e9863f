package com.example.game;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.scottyab.rootbeer.util.QLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's run (README, "Start"): the stand-in server, the example game, its Play
 * button, and the SDK's screens as a new player sees them, LoadingActivity, WelcomeActivity with
 * its first-time slides, then HomeActivity. Each screen is printed (activity, fragments, texts) and
 * drawn to target/screens/NN-Activity.png. Not a test of its own (surefire's patterns skip it); run
 * with {@code mvn -B test -Dtest=ExampleGameWalkthrough}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleGameWalkthrough {

    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void walkthrough() throws Exception {
        // mkdirs() is not checked. If the folder cannot be made, the first picture write fails and
        // show() throws IllegalStateException.
        screens.mkdirs();
        // Root detection's library logs to stderr; this host has no getprop, whose absence it would
        // print as a stack trace in the middle of the screens.
        QLog.LOGGING_LEVEL = QLog.NONE;
        try (ExampleGameFlow flow = new ExampleGameFlow(15)) {
            System.out.println("Stand-in server at " + flow.server.getUrl());
            show(flow.startGame());
            System.out.println("Pressing Play");
            flow.press("Play");
            // show is called for each screen on the way, so pictures are numbered in the order the
            // screens appeared.
            Activity last = flow.runUntil(HomeActivity.class, 120, this::show);

            User user = LanravoUserPreferences.instance(last).getUser();
            boolean granted = LanravoPreferences.instance(last).getGrant() != null;
            // Only the activity type is asserted below. The user and the grant are printed but
            // never fail the run.
            System.out.println(last instanceof HomeActivity && user != null && granted
                    ? "Home reached: signed in as " + user.getUsername() + " (user " + user.getId() + "), grant stored"
                    : "Stopped at " + ExampleGameFlow.signature(last));
            assertTrue(last instanceof HomeActivity);
        }
    }

    private void show(Activity activity) {
        // count goes up before formatting, so the first screen is "01-LoadingActivity". From the
        // hundredth screen on the prefix has three digits.
        String name = String.format("%02d-%s", ++count, activity.getClass().getSimpleName());
        List<String> fragments = ExampleGameFlow.fragments(activity);
        System.out.println("== Screen " + count + ": " + activity.getClass().getName());
        System.out.println("   fragments: " + (fragments.isEmpty() ? "(none)" : String.join(" > ", fragments)));
        for (String text : ExampleGameFlow.texts(activity)) {
            System.out.println("   text: " + text);
        }
        File png = new File(screens, name + ".png");
        // The window of the game's own view; its activity's window only mirrors the SDK's virtual
        // display, where the game's view shows.
        View decor = ExampleGameFlow.content(activity).getRootView();
        // Bitmap.createBitmap throws if the width or height is 0, so the root view must already be
        // laid out here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The write error becomes unchecked, so a picture that cannot be saved stops the
            // walkthrough.
            throw new IllegalStateException(e);
        }
        System.out.println("   picture: " + png.getPath());
    }
}
