package com.galmedor.yueyou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The app's start, as Android does it, under Robolectric (README: run the app): the manifest's
 * launcher runs its update against the update-server stand-in, which serves a newer script, then
 * the MainActivity intent the launcher issued is started. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = DownloadActivityTest.serve(DownloadActivityTest.script(2, true));
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            DownloadActivity download = DownloadActivityTest.launch(launcher);
            Robolectric.buildActivity(MainActivity.class, shadowOf(download).getNextStartedActivity()).setup();
        } finally {
            server.stop(0);
        }
        ShadowLog.getLogs().stream()
                .filter(item -> Arrays.asList("GameRes", "Game", "Game SDK", "Unity").contains(item.tag))
                .forEach(item -> System.out.println(item.tag + ": " + item.msg.trim()));
    }
}
