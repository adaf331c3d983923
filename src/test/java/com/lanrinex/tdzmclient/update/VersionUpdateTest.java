/*
 * Runs the version check end to end against a local HTTP server. The server offers a 5000-byte apk
 * at /game.apk and, per test, a version file at /version.json, whose address is written into the
 * package's update_url meta-data before MainActivity is built. Because the check runs on its own
 * thread, tests poll with waitUntil, idling the main looper between polls so the dialog and bar
 * updates posted by the listener run. Two counters record how often each path is fetched.
 */
package com.lanrinex.tdzmclient.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.lanrinex.tdzmclient.MainActivity;
import com.lanrinex.tdzmclient.engine.GameLauncher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    private final byte[] apk = new byte[5000];
    private final AtomicInteger versionRequests = new AtomicInteger();
    private final AtomicInteger apkRequests = new AtomicInteger();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void serve() throws IOException {
        // Seed 1 fills the apk with the same bytes every run.
        new Random(1).nextBytes(apk);
        // Port 0 takes any free port; start reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                apkRequests.incrementAndGet();
                reply(exchange, apk);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Serves a version file with that versionCode and starts the app; the manifest's is 1. */
    private void start(final int versionCode) {
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Registered here rather than in serve because the body depends on versionCode.
        server.createContext("/version.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                versionRequests.incrementAndGet();
                reply(exchange, ("{\"versionCode\": " + versionCode + ", \"url\": \"" + base
                        + "/game.apk\", \"content\": \"new\"}").getBytes(StandardCharsets.UTF_8));
            }
        });
        // Must happen before the build, since onCreate reads update_url there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanrinex.tdzmclient")
                .applicationInfo.metaData.putString("update_url", base + "/version.json");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        // Sending body.length as the length lets the download report a real total, 5000 bytes for
        // the apk.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void waitUntil(BooleanSupplier condition) {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds, before the final
        // assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            GameLauncher.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the last string the view drew through drawText, or null if it drew none.
     */
    private static String drawnText(View view) {
        final String[] text = new String[1];
        view.draw(new Canvas() {
            @Override
            public void drawText(String s, float x, float y, Paint paint) {
                text[0] = s;
            }
        });
        return text[0];
    }

    private static void clickUpdateDialog(int button) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("发现新版本，是否开始更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    @Test
    public void newerVersionDownloadsAndTapInstalls() throws IOException {
        start(2);
        clickUpdateDialog(AlertDialog.BUTTON_POSITIVE);
        // The bar is looked up among the content view's children, so this waits until it has been
        // added.
        waitUntil(() -> GameLauncher.updateBar(activity) != null);
        final VersionUpdateView bar = GameLauncher.updateBar(activity);
        waitUntil(() -> "点击安装更新".equals(drawnText(bar)));
        // The file takes its name from the apk URL's last segment.
        File file = new File(activity.getExternalFilesDir(null), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        GameLauncher.tap(bar);
        // Tapping the finished bar starts the system installer on that file and shows the
        // manual-install hint.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file.getPath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("若自动安装不成功，请手动安装SD卡中game.apk",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void laterDownloadsNothing() {
        start(2);
        clickUpdateDialog(AlertDialog.BUTTON_NEGATIVE);
        // Nothing marks the end of a declined check, so the test just lets half a second pass.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, apkRequests.get());
        assertNull(GameLauncher.updateBar(activity));
    }

    @Test
    public void equalVersionShowsNothingAndTheBarWaitsForTheDownload() {
        start(1);
        // Versions 1 and 1 are equal, so after the fetch no dialog may appear.
        waitUntil(() -> versionRequests.get() == 1);
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowDialog.getLatestDialog());

        VersionUpdateView bar = new VersionUpdateView(activity);
        // 512000 and 1024000 bytes divided by 1024 give 500K and 1000K, and 512000/1024000 is 50%.
        bar.onDownloadProgress("url", 512000, 1024000);
        assertEquals("下载更新500K/1000K(50%)", drawnText(bar));
        // Before the download completes, a tap starts nothing and opens no dialog.
        GameLauncher.tap(bar);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
