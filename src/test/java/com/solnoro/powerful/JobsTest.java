package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.setting.MySettings;
import com.solnoro.powerful.listener.DownloadFinishListener;
import com.solnoro.powerful.listener.UpdateCheckListener;
import com.solnoro.powerful.util.CrashDialog;
import com.solnoro.powerful.util.CrashHandler;
import com.tvv.tw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The jobs besides start and the player: activation keypad, update, crash report (start on boot: PlayerSettingsTest, toggle 6/10). */
public class JobsTest extends RobolectricCase {

    @Test
    public void keypadEditsTheCodeAndOkSendsNothing() throws Exception {
        ActivityController<? extends Activity> controller = SplashStartTest.launch(startServer() + "/licence/");
        Activity splash = controller.get();
        try {
            TextView code = splash.findViewById(R.id.et_sn);
            int[] digits = {R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4,
                    R.id.num_5, R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9};
            for (int key : digits) {
                splash.findViewById(key).performClick();
            }
            assertEquals("0123456789", code.getText().toString());
            splash.findViewById(R.id.num_del).performClick();
            assertEquals("012345678", code.getText().toString());
            // isValidSn compiles the hidden (empty) pattern: this code is invalid, OK sends nothing
            splash.findViewById(R.id.num_OK).performClick();
            for (int i = 0; i < 10; i++) {
                splash.findViewById(R.id.num_del).performClick();
            }
            // the empty code is the one valid code; its post stops at HttpUtil.postRequest's hidden
            // charset before the request is written: no answer, no config request, the splash stays
            splash.findViewById(R.id.num_OK).performClick();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", code.getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void updateFailsToReadManifestAndDownloadWritesNoApk() throws Exception {
        String base = startServer();
        dataFile("update/manifest.json", "{\"\":\"99\"}"); // a newer version, under the key the code reads
        dataFile("apk/app.apk", "APK");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        try {
            SplashActivity.apiHost = base + "/update/manifest.json";
            AppUpdater updater = new AppUpdater(activity);
            AtomicReference<String> check = new AtomicReference<>();
            updater.setUpdateListener(new UpdateCheckListener() {
                public void onCheckFinished() {
                    check.set("finished");
                }

                public void onCheckFailed() {
                    check.set("failed");
                }
            });
            updater.checkUpdate("1.0", 0);
            waitFor("the update check", () -> check.get() != null);
            // the manifest is served but read as nothing (HttpUtil.requestUrl: hidden charset): no message 7
            assertEquals("failed", check.get());
            assertNull(ShadowDialog.getLatestDialog());

            updater.downloadUrl = base + "/apk/app.apk";
            updater.startDownload(); // what message 7 runs
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog && progress.isShowing());
            waitFor("the download", () -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t instanceof AppUpdater.DownloadTask));
            // the APK's hidden file name makes its file the download folder itself: nothing is written,
            // installApk is not reached
            File apkDir = new File(updater.apkDir);
            assertTrue(apkDir.isDirectory());
            assertEquals(0, apkDir.list().length);
            assertNull(shadowOf(activity).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(progress.isShowing());   // the failed download no longer blocks the screen

            updater.serverUrl = base + "/licence/";
            updater.settings = new MySettings(activity);
            AtomicReference<String> post = new AtomicReference<>();
            updater.setFinishListener(new DownloadFinishListener() {
                public void onFinished() {
                    post.set("stored");
                }

                public void onFailed() {
                    post.set("failed");
                }
            });
            updater.submitDeviceInfo();
            waitFor("the device info post", () -> post.get() != null);
            // postRequest stops at its hidden charset before sending: no data file, the caller is told
            assertEquals("failed", post.get());
            assertEquals(0, activity.getFilesDir().list().length);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void uncaughtThrowStartsCrashDialogWithTheTrace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler.getInstance().init(app);
        AtomicInteger exitStatus = new AtomicInteger(-1);
        System.setSecurityManager(new SecurityManager() { // CrashHandler's System.exit must not end the JVM
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("the test JVM stays");
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("thrown by a test");
            });
            thread.start();
            thread.join();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals(10, exitStatus.get());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent[] crash = new Intent[1];
        waitFor("CrashDialog", () -> (crash[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(CrashDialog.class.getName(), crash[0].getComponent().getClassName());
        assertTrue(crash[0].getStringExtra("").contains("IllegalStateException: thrown by a test"));
        // CrashDialog then asks for the clipboard by a hidden service name (see ScreensTest.crashDialogShowsLayout)
    }
}
