/*
 * Runs Runnables on background HandlerThreads or on the main thread, chosen by an integer work
 * type. scheduleTask wraps each task so its exceptions are printed, not thrown, and runs of ten
 * seconds or more are reported. Optional before and after callbacks run on the scheduling thread's
 * looper or on the main looper. Each thread and handler is created on first use, under the class
 * lock, and then shared by all callers. pendingTasks keeps a token for each task object until that
 * task finishes.
 */
package com.zentelor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.concurrent.ConcurrentHashMap;

import nplus.n.p.NPStringFogPlus;

public class TaskRunner {
    /**
     * Separate from mainHandler, though both use the main looper; only postToUi uses this one.
     */
    static Handler uiHandler;
    static NamedHandler mainHandler;
    static NamedHandler computeHandler;
    static NamedHandler ioHandler;
    static NamedHandler workHandler;
    static HandlerThread computeThread;
    static HandlerThread ioThread;
    static HandlerThread workThread;
    /**
     * Keyed by the task Runnable itself, so scheduling the same instance twice overwrites its
     * entry, and the first run to finish removes it.
     */
    static ConcurrentHashMap<Object, TaskToken> pendingTasks = new ConcurrentHashMap<>();

    private TaskRunner() {
    }

    private static void ensureIoThread() {
        synchronized (TaskRunner.class) {
            if (ioThread == null) {
                ioThread = new HandlerThread(NPStringFogPlus.decode(new byte[]{}), Process.THREAD_PRIORITY_BACKGROUND);
                ioThread.start();
                ioHandler = new NamedHandler(NPStringFogPlus.decode(new byte[]{}), ioThread.getLooper());
            }
        }
    }

    /**
     * Type 2 bypasses scheduleTask, so exceptions from run aren't caught here and nothing is
     * recorded in pendingTasks.
     */
    public static void postTask(int workType, Runnable run) {
        if (2 == workType) {
            postToUi(run);
        } else {
            scheduleTask(workType, null, run, null, false, 0);
        }
    }

    /**
     * A null task does nothing. The task runs on the handler picked by workType after delay
     * milliseconds. If onPreCall is given, it runs first on the callback looper, and only then is
     * the task posted back to the worker, so the task waits through two more queue hops.
     */
    public static void scheduleTask(int workType, final Runnable onPreCall, final Runnable task, final Runnable afterTask, final boolean isMainLooper, long delay) {
        if (task != null) {
            Handler handler;
            ensureMainHandler();
            // 0 = io thread, 1 = compute thread, 3 = work thread; 2 and anything else run on the main thread
            switch (workType) {
                case 0:
                    ensureIoThread();
                    handler = ioHandler;
                    break;
                case 1:
                    ensureComputeThread();
                    handler = computeHandler;
                    break;
                case 2:
                    handler = mainHandler;
                    break;
                case 3:
                    ensureWorkThread();
                    handler = workHandler;
                    break;
                default:
                    handler = mainHandler;
                    break;
            }
            // The callback looper is the caller's own looper at scheduling time. A thread with no
            // looper falls back to the main looper, and isMainLooper forces the main looper.
            Looper looper = null;
            if (!isMainLooper) {
                looper = Looper.myLooper();
                if (looper == null) {
                    looper = mainHandler.getLooper();
                }
            }
            final Looper finalLooper = looper;
            final Runnable finalWorkerTask = new Runnable() {
                public void run() {
                    // Timed with wall-clock time; a task taking 12000 ms passes the 10000 check
                    // and is reported with its toString.
                    long start = System.currentTimeMillis();
                    try {
                        task.run();
                    } catch (Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // report tasks that ran for ten seconds or longer
                    if (System.currentTimeMillis() - start >= 10000) {
                        ThrowableExtension.printStackTrace(new Error(NPStringFogPlus.decode(new byte[]{}) + task.toString()));
                    }
                    // Posted even when the task threw, because the exception is caught above.
                    if (afterTask != null) {
                        if (isMainLooper || finalLooper == mainHandler.getLooper()) {
                            mainHandler.post(afterTask);
                        } else {
                            new Handler(finalLooper).post(afterTask);
                        }
                    }
                    try {
                        pendingTasks.remove(task);
                    } catch (Throwable th) {

                    }
                }
            };
            // Runs on the target handler's thread once the delay ends. With no pre-call it runs
            // the wrapped task in place; otherwise it hands the pre-call to the callback looper.
            Runnable preTask = new Runnable() {
                final Runnable preCall = onPreCall;
                final Handler worker = handler;
                final Runnable workerTask = finalWorkerTask;

                public void run() {
                    if (preCall != null) {
                        if (isMainLooper || finalLooper == mainHandler.getLooper()) {
                            mainHandler.post(new Runnable() {
                                public void run() {
                                    preCall.run();
                                    worker.post(workerTask);
                                }
                            });
                            return;
                        }
                        new Handler(finalLooper).post(new Runnable() {
                            public void run() {
                                preCall.run();
                                worker.post(workerTask);
                            }
                        });
                        return;
                    }
                    this.workerTask.run();
                }
            };
            if (onPreCall == null) {
                pendingTasks.put(task, new TaskToken(preTask, workType));
            } else {
                pendingTasks.put(task, new TaskToken(finalWorkerTask, workType));
            }
            // Handler treats a zero or negative delay as immediate.
            handler.postDelayed(preTask, delay);
        }
    }

    public static void postToUi(Runnable run) {
        ensureUiHandler();
        uiHandler.post(run);
    }

    private static void ensureMainHandler() {
        synchronized (TaskRunner.class) {
            if (mainHandler == null) {
                mainHandler = new NamedHandler(NPStringFogPlus.decode(new byte[]{}), Looper.getMainLooper());
            }
        }
    }

    private static void ensureWorkThread() {
        synchronized (TaskRunner.class) {
            if (workThread == null) {
                workThread = new HandlerThread(NPStringFogPlus.decode(new byte[]{}), Process.THREAD_PRIORITY_DEFAULT);
                workThread.start();
                workHandler = new NamedHandler(NPStringFogPlus.decode(new byte[]{}), workThread.getLooper());
            }
        }
    }

    private static void ensureUiHandler() {
        if (uiHandler == null) {
            synchronized (TaskRunner.class) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
    }

    private static void ensureComputeThread() {
        synchronized (TaskRunner.class) {
            if (computeThread == null) {
                computeThread = new HandlerThread(NPStringFogPlus.decode(new byte[]{}), 5);
                computeThread.start();
                computeHandler = new NamedHandler(NPStringFogPlus.decode(new byte[]{}), computeThread.getLooper());
            }
        }
    }

    private static class TaskToken {
        private Runnable callback;
        private Integer type;

        public TaskToken(Runnable callback, Integer type) {
            this.callback = callback;
            this.type = type;
        }
    }
}
