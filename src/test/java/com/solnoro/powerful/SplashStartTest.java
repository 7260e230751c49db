package com.solnoro.powerful;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gsoft.mitv.MainActivity;
import com.setting.MySettings;
import com.solnoro.powerful.util.CrashHandler;
import com.tvv.tw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start job: the launcher intent starts SplashActivity against the stand-in licence server. */
public class SplashStartTest extends RobolectricCase {

    /** Starts the activity the launcher intent resolves to, as a user who grants its permission once it shows. */
    static ActivityController<? extends Activity> launch(String apiHost) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // a grant that comes late: a splash that waited for it on the main thread would only start after it
        Thread lateGrant = new Thread(() -> {
            try {
                Thread.sleep(8000);
                shadowOf(app).grantPermissions("");
            } catch (InterruptedException e) {
            }
        });
        lateGrant.start();
        new MySettings(app).setDeviceId("00:11:22:33:44:55"); // else getWifiMac: hidden service name
        SplashActivity.apiHost = apiHost;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, launcher).setup();
        lateGrant.interrupt();
        // the screen is up while the hidden permission is still asked for (rechecked every 3 s)
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(""));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(controller.get()).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions("");
        return controller;
    }

    private static void printShown(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printShown(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            String id = view.getResources().getResourceEntryName(view.getId());
            System.out.println("  " + id + ": \"" + ((TextView) view).getText() + "\"");
        }
    }

    @Test
    public void launcherStartsSplashWhichRechecksUpdates() throws Exception {
        ActivityController<? extends Activity> controller = launch(startServer() + "/licence/");
        Activity splash = controller.get();
        try {
            assertTrue(splash instanceof SplashActivity);
            // it asked for the permission its check reads (hidden: empty text)
            assertArrayEquals(new String[] {""}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            assertFalse(new MySettings(splash).isFirstRun());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
            // the stored id contains the hidden text, so resolveDeviceId swaps it for hidden (empty) text,
            // and Crypto.digestHex finds no hidden algorithm: both are empty
            assertEquals("", SplashActivity.deviceId);
            assertEquals("", SplashActivity.secretKey);
            // no splash drawable (its hidden file name names the files folder): the keypad stays hidden
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.num_parent).getVisibility());
            // the update check reads nothing (HttpUtil.requestUrl: hidden charset), so the listener
            // posts its info text and checks again every 3 s; the config request is never reached
            TextView info = splash.findViewById(R.id.tv_loadinginfo);
            for (int check = 0; check < 2; check++) {
                info.setText("waiting");
                waitFor("a failed update check", () -> info.getText().length() == 0);
            }
            System.out.println("SplashActivity shows:");
            printShown(splash.getWindow().getDecorView());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
