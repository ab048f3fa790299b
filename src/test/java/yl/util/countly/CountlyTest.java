/*
 * Robolectric tests of Countly against a local ReportServer on the port of the manifest's
 * countly.ReportUrl. The server appends each received row to a tab-separated file and stores
 * uploaded dumps in a temp folder. Tests produce rows through the activity's lifecycle, key
 * presses and Countly's own methods, then poll those files. The server, folder and URL are static
 * and created once, and Countly is a shared singleton, so a test that changes the report URL,
 * upload URL or size limit restores it. Each row has seven head columns before its payload, and
 * only the payload is matched.
 */
package yl.util.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {
    static ReportServer server;
    static File folder;
    static String reportUrl;
    /** What reaches the handler that was in place before Countly's. */
    static final List<Throwable> passedOn = new CopyOnWriteArrayList<>();
    static {
        // Runs when the class loads, before any activity exists, so this is the handler that
        // Countly's handler finds already in place.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
    }
    ActivityController<AppActivity> controller;
    Countly countly = Countly.sharedInstance();

    @Before
    public void start() throws Exception {
        // Created on the first test only; later tests reuse the same server and folder.
        if (server == null) {
            // Reads the same meta-data entry that AppActivity passes to Countly, so rows are
            // pushed to this server.
            reportUrl = RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(
                    "com.fgcb.aligames", PackageManager.GET_META_DATA).metaData.getString("countly.ReportUrl");
            folder = Files.createTempDirectory("reports").toFile();
            server = new ReportServer(new URL(reportUrl).getPort(), folder);
        }
        // Reset each time because failedPushKeepsRowsForTheNextPush switches the server to 500.
        server.status = 200;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
    }

    static List<String> rows() throws IOException {
        File file = new File(folder, ReportServer.ROWS);
        return file.exists() ? Files.readAllLines(file.toPath()) : List.of();
    }

    /** Waits for the server to hold a row whose payload, after the fixed head, matches regex. */
    static String[] row(String regex) throws Exception {
        // 300 rounds of 50 ms, about fifteen seconds, before failing.
        for (int i = 0; i < 300; i++) {
            for (String line : rows()) {
                // The limit of 8 keeps any tabs inside the payload in the last column, so a
                // payload like "10007\t29\t1" is matched whole.
                String[] cols = line.split("\t", 8);
                if (cols[7].matches(regex)) {
                    return cols;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + regex);
    }

    static void assertNoRow(String payload) throws IOException {
        for (String line : rows()) {
            // A payload only counts when it is the whole tail of a row after a tab.
            assertFalse(line, line.endsWith("\t" + payload));
        }
    }

    /** Keeps rows in the store: no push starts, and one that ran has ended. */
    void holdRows() throws InterruptedException {
        countly.setReportUrl("");
        Thread.sleep(500);
    }

    static File dumpFile(String id) throws IOException {
        File dump = new File(Files.createTempDirectory("dumps").toFile(), id + ".dmp");
        // The known content lets assertUploaded compare both the length and the text of the
        // upload.
        Files.writeString(dump.toPath(), "dump of " + id);
        return dump;
    }

    @Test
    public void startAndPausePushLifecycleRows() throws Exception {
        // Head columns 3 and 4 carry the application id and version code that AppActivity gave
        // Countly.
        String[] deviceInfo = row("20\t" + Build.MODEL + "\tAndroid\t.*");
        assertEquals("com.fgcb.aligames", deviceInfo[3]);
        assertEquals("1", deviceInfo[4]);
        // Row 10001 appears once setup has run, and 10003 only after pause.
        row("10001");
        controller.pause();
        row("10003");
    }

    @Test
    public void keyPressesFollowTheRepeatRule() throws Exception {
        AppActivity activity = controller.get();
        // Five presses of A (code 29) must give counts 1, 2, 3 and 5 but not 4, and one press of B
        // (code 30) gives 1.
        for (int i = 0; i < 5; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        }
        activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        for (String payload : new String[] {"10007\t29\t1", "10007\t29\t2", "10007\t29\t3", "10007\t29\t5", "10007\t30\t1"}) {
            row(payload);
        }
        assertNoRow("10007\t29\t4");
    }

    @Test
    public void customRows() throws Exception {
        countly.info("info-row");
        countly.warn("warn-row");
        countly.step("step-row");
        // In the stored row a tab in the message becomes '#' and a newline '^', after the 10010
        // code, a 36-character id and the file name.
        countly.scriptError("main.lua", "bad\tvalue\nline 2");
        row("info-row");
        row("warn-row");
        row("step-row");
        row("10010\t[-0-9a-f]{36}\tmain.lua\tbad#value\\^line 2");
    }

    @Test
    public void nativeCrashUploadsTheDump() throws Exception {
        String id = UUID.randomUUID().toString();
        countly.nativeCrash(dumpFile(id).getPath(), "lua-stack-here");
        // The 10011 row carries the dump's id and the Lua stack text, and the dump is uploaded
        // under the same file name.
        row("10011\t" + id + "\t.*lua-stack-here.*");
        assertUploaded(id);
    }

    static void assertUploaded(String id) throws Exception {
        File uploaded = new File(folder, id + ".dmp");
        // Waits until the file has its full length, so a partly written upload is not read; the
        // loop gives up after about fifteen seconds.
        for (int i = 0; i < 300 && !(uploaded.exists() && uploaded.length() == ("dump of " + id).length()); i++) {
            Thread.sleep(50);
        }
        assertEquals("dump of " + id, Files.readString(uploaded.toPath()));
    }

    @Test
    public void failedUploadEndsThePushAndKeepsTheDump() throws Exception {
        String uploadUrl = Countly.UPLOAD_URL;
        // A "/missing" path on the same server makes the upload fail; the crash row and later rows
        // still arrive, and after the URL is restored a new row makes the kept dump upload.
        countly.setUploadUrl(new URL(new URL(reportUrl), "/missing").toString());
        String id = UUID.randomUUID().toString();
        countly.nativeCrash(dumpFile(id).getPath(), "");
        row("10011\t" + id + "\t.*");
        countly.warn("after-failed-upload");
        row("after-failed-upload");
        countly.setUploadUrl(uploadUrl);
        countly.warn("upload-again");
        assertUploaded(id);
    }

    @Test
    public void uncaughtExceptionWritesCrashRow() throws Exception {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom-in-thread");
        });
        thread.start();
        thread.join();
        row("10012\t[-0-9a-f]{36}\t.*boom-in-thread.*");
        assertEquals("boom-in-thread", passedOn.get(0).getMessage());
    }

    @Test
    public void failedPushKeepsRowsForTheNextPush() throws Exception {
        // While the server answers 500 the row stays in the store; once it answers 200, the next
        // push sends the kept row along with the new one.
        server.status = 500;
        countly.warn("kept-row");
        Thread.sleep(1000);
        assertNoRow("kept-row");
        server.status = 200;
        countly.warn("next-row");
        row("kept-row");
        row("next-row");
    }

    @Test
    public void disabledWritesNothingAndClearDataEmptiesTheStore() throws Exception {
        countly.setEnable(false);
        countly.warn("while-disabled");
        countly.setEnable(true);

        holdRows();
        countly.info("cleared-row");
        String id = UUID.randomUUID().toString();
        File dump = dumpFile(id);
        countly.nativeCrash(dump.getPath(), "");
        // Empties the stored rows and deletes the pending dump file itself, so nothing from before
        // the clear is ever sent.
        countly.clearData();
        assertFalse(dump.exists());

        countly.setReportUrl(reportUrl);
        countly.warn("after-clear");
        row("after-clear");
        assertNoRow("while-disabled");
        assertNoRow("cleared-row");
        assertFalse(new File(folder, id + ".dmp").exists());
    }

    @Test
    public void sizeLimitDropsRowsPastIt() throws Exception {
        holdRows();
        countly.clearData();
        // With a limit of 1 the first row is still kept and the next one is dropped.
        countly.setSizeLimit(1);
        countly.info("first-row");
        countly.info("dropped-row");
        // Restores the limit so that rows in this and later tests are not dropped.
        countly.setSizeLimit(256 * 1024);
        countly.setReportUrl(reportUrl);
        countly.warn("after-limit");
        row("first-row");
        row("after-limit");
        assertNoRow("dropped-row");
    }
}
