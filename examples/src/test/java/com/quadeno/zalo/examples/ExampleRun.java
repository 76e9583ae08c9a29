/*
 * main and the test talk only through system properties, because JUnitCore creates the test class
 * itself and passes no arguments; example.started is the test's signal back that its body began.
 */
package com.quadeno.zalo.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadeno.zalo.zmediaplayer.MediaServer;
import com.quadeno.zalo.zmediaplayer.Player;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts {@link PlayerActivity} under Robolectric on a URL or file, runs the main looper for some
 * seconds and prints what the player and its listeners report and the control view's visible
 * labels, then writes a PNG of the window when Robolectric's native graphics runs here.
 * Arguments: URL_OR_FILE [SECONDS] [PNG_FILE]. Not a test: it runs only from main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w640dp-h360dp")
public class ExampleRun {

    /**
     * args[0] is required; the seconds default to 5 and the PNG path to example.png.
     */
    public static void main(String[] args) {
        System.setProperty("example.uri", args[0]);
        System.setProperty("example.seconds", args.length > 1 ? args[1] : "5");
        System.setProperty("example.png", args.length > 2 ? args[2] : "example.png");
        // Set before JUnitCore runs the class, so Robolectric reads it when it builds the sandbox.
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = JUnitCore.runClasses(ExampleRun.class);
        // A failure with example.started unset means the test body never began, so setup itself
        // failed, which is taken to be native graphics; a failure inside the test is not retried.
        if (!result.wasSuccessful() && System.getProperty("example.started") == null) {
            System.out.println("No PNG: Robolectric's native graphics can't run here: " + result.getFailures().get(0).getMessage());
            System.setProperty("robolectric.graphicsMode", "LEGACY");
            result = JUnitCore.runClasses(ExampleRun.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println("Failed: " + failure.getTrace());
        }
        // The exit status is 0 only when the last run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.setProperty("example.started", "true");
        MediaServer.registerCodecs();
        String arg = System.getProperty("example.uri");
        // Text containing :// is taken as a URI, and anything else as a file path made absolute,
        // so clip.mp4 becomes a file URI under the working directory.
        Uri uri = arg.contains("://") ? Uri.parse(arg) : Uri.fromFile(new File(arg).getAbsoluteFile());
        // setup() takes the activity through create, start, resume and visible, so playback has
        // already been started here.
        ActivityController<PlayerActivity> controller =
                Robolectric.buildActivity(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
        PlayerActivity activity = controller.get();
        Player player = activity.player;
        System.out.println("Playing " + uri);
        int logged = printLog(0);
        int seconds = Integer.parseInt(System.getProperty("example.seconds"));
        for (int s = 1; s <= seconds; s++) {
            // 50 steps of 20 ms advance one second of looper time; the 2 ms sleeps give threads
            // outside the main looper real time between steps.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(2);
            }
            logged = printLog(logged);
            System.out.println(s + " s: state " + player.getPlaybackState() + ", playing " + player.isPlaying()
                    + ", position " + player.getCurrentPosition() + " ms of " + player.getDuration()
                    + " ms, buffered " + player.getBufferedPercentage() + "%, type " + player.getPlaybackType());
        }
        // collectLabels skips views that are not shown, so the controls are shown again first.
        activity.controlView.show();
        StringBuilder labels = new StringBuilder();
        collectLabels(activity.controlView, labels);
        System.out.println("Control view labels (shown as a tap would):" + labels);
        String png = System.getProperty("example.png");
        // Only NATIVE mode draws the window; in LEGACY mode no PNG is written.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View window = activity.getWindow().getDecorView();
            // Sized from the decor view, which the w640dp-h360dp qualifier lays out.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            // The video surface is hardware-only and draws nothing in software: lay it all on black.
            Bitmap flat = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            flat.eraseColor(Color.BLACK);
            new Canvas(flat).drawBitmap(bitmap, 0, 0, null);
            bitmap = flat;
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") written to " + png);
        }
        // Destroying the activity runs its onDestroy, which releases the player.
        controller.pause().stop().destroy();
    }

    /** Prints the activity's log lines from index from on; returns the next index. */
    private static int printLog(int from) {
        // Returns every line logged under the tag so far; starting at from keeps earlier lines
        // from being printed twice.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(PlayerActivity.TAG);
        for (int i = from; i < items.size(); i++) {
            System.out.println("  listener: " + items.get(i).msg);
        }
        return items.size();
    }

    private static void collectLabels(View view, StringBuilder labels) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole; Button extends TextView, so button texts are collected as well.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            labels.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLabels(((ViewGroup) view).getChildAt(i), labels);
            }
        }
    }
}
