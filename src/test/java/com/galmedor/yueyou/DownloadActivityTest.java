/*
 * Checks the launcher activity's script update against a local HTTP update server. The helpers
 * build a script with its trailer, serve it, and launch the activity so that its update task
 * finishes before any assertion runs. Each test then reads three results: the file kept in the
 * app's files directory, the static MainActivity.DLL_VERSION, and the MainActivity intent the
 * launcher issues. The server binds a fixed port, and the static version persists between tests,
 * so each test must reset both.
 */
package com.galmedor.yueyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.CRC32;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private HttpServer server;

    /** A script as the update server serves it: a body, then its version and the CRC32 of the body. */
    static byte[] script(int version, boolean goodCrc) {
        byte[] body = ("game script " + version + "\n").getBytes();
        CRC32 crc = new CRC32();
        crc.update(body);
        // The array is the body followed by two little-endian ints. For version 5, the body "game
        // script 5\n" is 14 bytes, so the array is 22 bytes and the version sits at bytes 14 to
        // 17, which is where UpdateServer reads it (length - 8). When goodCrc is false, 1 is added
        // to the checksum, so the trailer never matches the body.
        return ByteBuffer.allocate(body.length + 8).order(ByteOrder.LITTLE_ENDIAN)
                .put(body).putInt(version).putInt((int) crc.getValue() + (goodCrc ? 0 : 1)).array();
    }

    static HttpServer serve(byte[] script) throws IOException {
        Path file = Files.createTempFile("Csharp", ".dll");
        Files.write(file, script);
        return UpdateServer.start(file);
    }

    /** Launches the launcher as Android does; the update task runs to its end before this returns. */
    static DownloadActivity launch(Intent intent) {
        // Runs each AsyncTask's background work inline on the calling thread, so setup() returns
        // after that work is done. idle() then runs whatever the task posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void resetVersion() {
        // The activity writes this static. Resetting it keeps one test's value from reaching the
        // next. The tests that keep no file expect 1, so that value comes from the activity, not
        // from this reset.
        MainActivity.DLL_VERSION = 0;
    }

    @After
    public void stopServer() {
        // The server is null in tests that never serve. stop(0) closes port 81 at once instead of
        // waiting for open exchanges.
        if (server != null) server.stop(0);
    }

    private File updated(DownloadActivity activity) {
        // This is where the activity keeps a script that passed its checks. The tests use its
        // absence to show that nothing was kept.
        return new File(activity.getFilesDir(), "Csharp_Update.dll");
    }

    private void assertStartsMainActivityWithExtras(DownloadActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read once
        // per launch. The extra k=v comes from intentWithExtra and shows that the launcher passes
        // its own extras on.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));
    }

    private static Intent intentWithExtra() {
        return new Intent().putExtra("k", "v");
    }

    @Test
    public void launchScreenIsFullscreenLandscapeWithTheLayout() {
        DownloadActivity activity = launch(new Intent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        int flags = activity.getWindow().getAttributes().flags;
        // Masking checks only the fullscreen bit, whatever other flags the window carries.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Compares exact classes, so a subclass of TextView would fail.
        assertEquals(TextView.class, activity.findViewById(R.id.download_process).getClass());
    }

    @Test
    public void configLineNamesTheServerAndThePackage() throws Exception {
        DownloadActivity activity = launch(new Intent());
        // Needs no server, because the activity builds the line itself. Its first field is the
        // address UpdateServer binds, and m_glIp holds that field.
        assertEquals("127.0.0.1|field2|field3|field4|com.galmedor.yueyou", activity.GetConfigString());
        assertEquals("127.0.0.1", activity.m_glIp);
    }

    @Test
    public void newerScriptIsDownloadedKeptAndShown() throws Exception {
        byte[] script = script(5, true);
        server = serve(script);
        DownloadActivity activity = launch(intentWithExtra());
        // The kept file holds the served bytes unchanged, trailer included. The version 5 comes
        // from that trailer.
        assertArrayEquals(script, Files.readAllBytes(updated(activity).toPath()));
        assertEquals(5, MainActivity.DLL_VERSION);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.download_process)).getText().toString());
        assertStartsMainActivityWithExtras(activity);
    }

    @Test
    public void scriptWithBadCrcIsNotKept() throws Exception {
        server = serve(script(5, false));
        DownloadActivity activity = launch(intentWithExtra());
        assertFalse(updated(activity).exists());
        // The corrupted checksum makes the activity drop the download, and the version falls back
        // to 1, the same as when no server answers.
        assertEquals(1, MainActivity.DLL_VERSION);
        assertStartsMainActivityWithExtras(activity);
    }

    @Test
    public void scriptNotNewerThanTheKeptUpdateIsNotDownloaded() throws Exception {
        server = serve(script(5, true));
        File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Csharp_Update.dll");
        // The directory may not exist yet before the activity first runs.
        kept.getParentFile().mkdirs();
        // Writes a version 7 update into the same files directory the activity will use, before
        // the activity starts.
        Files.write(kept.toPath(), script(7, true));
        DownloadActivity activity = launch(intentWithExtra());
        // The served version 5 is not above the kept 7, so the file stays as written and the
        // version is read from its trailer. The empty progress text shows that no download began.
        assertArrayEquals(script(7, true), Files.readAllBytes(kept.toPath()));
        assertEquals(7, MainActivity.DLL_VERSION);
        assertEquals("", ((TextView) activity.findViewById(R.id.download_process)).getText().toString());
        assertStartsMainActivityWithExtras(activity);
    }

    @Test
    public void serverDownStillStartsMainActivity() {
        // Nothing listens on port 81 here, so the version request fails, yet the launch still
        // hands on to MainActivity.
        DownloadActivity activity = launch(intentWithExtra());
        assertFalse(updated(activity).exists());
        assertEquals(1, MainActivity.DLL_VERSION);
        assertStartsMainActivityWithExtras(activity);
    }
}
