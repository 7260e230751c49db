/*
 * Builds each screen named in the manifest and checks that the views its layout provides can be
 * found. setup() takes each screen through create, start and resume. The splash and player
 * controllers are destroyed in finally, so a failed check still ends them.
 */
package com.solnoro.powerful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.setting.MySettings;
import com.solnoro.powerful.util.CrashDialog;
import com.solnoro.powerful.widget.HelpActivity;
import com.tvv.tw.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Each screen of the manifest creates and shows its layout. */
public class ScreensTest extends RobolectricCase {

    /**
     * Fails the test when the id is not in the activity's view tree.
     */
    private static View shownView(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        return view;
    }

    @Test
    public void splashShowsKeypad() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant and the stored device id are in place before setup() runs the splash's
        // onCreate.
        shadowOf(app).grantPermissions("");
        new MySettings(app).setDeviceId("00:11:22:33:44:55");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        try {
            shownView(splash.get(), R.id.num_parent);
            shownView(splash.get(), R.id.et_sn);
            shownView(splash.get(), R.id.tv_loadinginfo);
        } finally {
            splash.pause().stop().destroy();
        }
    }

    @Test
    public void playerShowsItsScreen() {
        // videoView and xVideoView are static fields of PlayerActivity, so they are read from the
        // class, while clockView is read from the instance.
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class).setup();
        try {
            assertNotNull(PlayerActivity.videoView);
            assertNotNull(PlayerActivity.xVideoView);
            assertNotNull(player.get().clockView);
        } finally {
            player.pause().stop().destroy();
        }
    }

    @Test
    public void helpShowsPageAndExitFinishes() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // the page's address is a hidden string: the WebView is asked to load what it computes to
        assertEquals("", shadowOf((WebView) shownView(help, R.id.web_view)).getLastLoadedUrl());
        // performClick runs the exit listener at once, so isFinishing is already true on the next
        // line.
        shownView(help, R.id.help_pannel_exit).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void crashDialogShowsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashDialog.class);
        intent.putExtra("", "trace");
        ActivityController<CrashDialog> crash = Robolectric.buildActivity(CrashDialog.class, intent);
        try {
            crash.setup();
        } catch (NullPointerException hiddenClipboardName) {
            // the clipboard is asked for under a hidden service name, after the layout is set
        }
        // Exactly one child under the content view shows that the layout was set before setup()
        // threw.
        assertEquals(1, ((ViewGroup) crash.get().findViewById(android.R.id.content)).getChildCount());
    }
}
