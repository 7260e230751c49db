/*
 * Installs itself as the process-wide default uncaught-exception handler, turns a crash's
 * throwable and its whole cause chain into one stack-trace string, and hands that string to the
 * CrashDialog activity from a fresh thread before killing the process. init must run before any
 * crash is handled, because it stores the Context used to start the activity and the earlier
 * handler that uncaughtException falls back to.
 */
package com.solnoro.powerful.util;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import nplus.n.p.NPStringFogPlus;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static CrashHandler instance;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Handler that was installed before init ran; it is called only when handleCrash returns
     * false.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    Context context;

    private boolean handleCrash(Throwable error) {
        if (error == null)
            return false;
        // write the stack trace of the error and of each of its causes
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);
        ThrowableExtension.printStackTrace(error, writer);
        // Walks the cause chain to its end, appending each cause's trace after the top-level
        // trace, so A caused by B caused by C gives three traces in order.
        Throwable root = error.getCause();
        while (root != null) {
            ThrowableExtension.printStackTrace(root, writer);
            root = root.getCause();
        }
        writer.close();
        final String stacktrace = stringWriter.toString();


        // The helper thread prepares its own Looper so it has a message queue, starts the dialog,
        // then loops until the process is killed.
        new Thread() {
            public void run() {
                Looper.prepare();
                Intent intent = new Intent(context, CrashDialog.class);
                intent.putExtra(NPStringFogPlus.decode(new byte[]{}), stacktrace);
                // NEW_TASK lets the activity start from a Context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Looper.loop();
            }
        }.start();

        return true;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleCrash returns false only for a null throwable, and only then does a stored earlier
        // handler take over; any non-null throwable goes to the else branch.
        if (!handleCrash(ex) && defaultHandler != null) {
            // fall back to the previously installed handler
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 100 ms pause gives the helper thread time to start the dialog before the
                // process goes away.
                Thread.sleep(100);
            } catch (InterruptedException e) {

            } catch (Exception e) {

            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

}
