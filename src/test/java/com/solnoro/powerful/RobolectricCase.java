package com.solnoro.powerful;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Shared by the app's Robolectric tests: keeps the JVM's uncaught-exception handler (CrashHandler
 * replaces it and ends the process with System.exit), and runs the stand-in server of stubs/ on a
 * data folder that the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricCase {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StandInServer server;
    private Thread.UncaughtExceptionHandler previousHandler;

    @Before
    public void keepUncaughtHandler() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in server and returns its base URL. */
    protected String startServer() throws IOException {
        server = new StandInServer(data.getRoot());
        server.start();
        return server.baseUrl();
    }

    /** Writes a data file for the server, at a path such as "epg/news". */
    protected File dataFile(String path, String text) throws IOException {
        File file = new File(data.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
