/*
 * Checks a remote endpoint for a newer version and, when the remote version is greater, stores its
 * metadata in the static fields. It then posts message 7 to a handler, so startDownload runs on
 * the thread that built the updater. The download streams the APK into apkDir while hashing it,
 * and installs it only when the digest matches apkHash. submitDeviceInfo separately posts device
 * and app fields as JSON and caches the reply in a file, reporting through the finish listener.
 * Worker threads call both listeners without null checks, so set them, and the public fields,
 * before calling.
 */
package com.solnoro.powerful;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import com.solnoro.powerful.listener.DownloadFinishListener;
import com.solnoro.powerful.listener.UpdateCheckListener;
import com.solnoro.powerful.cache.EntryCache;
import com.solnoro.powerful.util.FileUtil;
import com.solnoro.powerful.util.HttpUtil;
import com.setting.MySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import nplus.n.p.NPStringFogPlus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *更新类
 */
public class AppUpdater {

    /**
     * Set to 1 by checkUpdate once a newer remote version is found; no other code here changes it.
     */
    public static int status = 0;
    public static boolean ready = false;
    public static int versionCode = 0;
    public static String releaseNotes = "";
    public static String versionName = "";
    public static String apkFileName = "";
    public static String apkHash = "";
    public static String latestVersion = "";
    /**
     * Overwritten by each checkUpdate run with the normalised remote version string.
     */
    private String remoteVersion = NPStringFogPlus.decode(new byte[]{});
    /**
     * Stays true from startDownload until DownloadTask finishes or throws, so a repeated
     * startDownload only re-shows the existing dialog instead of starting a second download.
     */
    private boolean downloading;
    private UpdateCheckListener updateListener;
    private DownloadFinishListener finishListener;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Created in the constructor without a Looper argument, so it binds to the constructing
     * thread's looper; that thread must have one, and startDownload then runs on it.
     */
    private Handler handler;
    /**
     * Shared by DownloadTask, which writes the APK here, and installApk, which reads it back, so
     * both must resolve the same directory.
     */
    String apkDir = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[]{})
            + SplashActivity.appName + NPStringFogPlus.decode(new byte[]{});
    public String appKey;
    public String channelId;
    public String serverUrl;
    public String downloadUrl;
    public String deviceModel;
    public String osVersion;
    public String appVersion;
    public String imei;
    public String userId;
    public MySettings settings;

    /**
     * 安装最新的APK文件。
     */
    private void installApk() {
        Intent intent = new Intent(NPStringFogPlus.decode(new byte[]{}));
        // Must name the same file that DownloadTask writes into apkDir, otherwise the installer
        // opens a missing file.
        File file = new File(apkDir, NPStringFogPlus.decode(new byte[]{}));
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(context, NPStringFogPlus.decode(new byte[]{}), file);
            intent.setDataAndType(uri, NPStringFogPlus.decode(new byte[]{}));
        } else {
            intent.setDataAndType(uri, NPStringFogPlus.decode(new byte[]{}));
        }
        context.startActivity(intent);
    }

    public AppUpdater(Context context) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Only what == 7 is handled; checkUpdate sends it after finding a newer version.
                if (message.what == 7) {
                    startDownload();
                }
            }
        };
        this.context = context;
    }

    public void submitDeviceInfo() {
        // Runs off the calling thread; any exception, including a failed request or an unset
        // field, ends in onFailed instead of onFinished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // With org.json, putting a null value removes the key, so unset fields are
                    // left out of the payload.
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), imei);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), appKey);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), channelId);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), deviceModel);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), osVersion);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), appVersion);
                    jsonObject.put(NPStringFogPlus.decode(new byte[]{}), userId);
                    // The body is a decoded prefix followed directly by the JSON text.
                    String result = HttpUtil.postRequest(serverUrl,
                            NPStringFogPlus.decode(new byte[]{}) + jsonObject.toString());
                    result = result.replace(NPStringFogPlus.decode(new byte[]{}), "");
                    // Old files are cleared before the write, so the cache holds only this
                    // response.
                    FileUtil.clearFiles(context);
                    FileUtil.writeFile(context, EntryCache.dataFileName, result);
                    // The channel id is recorded only after the response has been cached
                    // successfully.
                    settings.putValue(NPStringFogPlus.decode(new byte[]{}), channelId);
                    finishListener.onFinished();
                } catch (Exception e) {
                    finishListener.onFailed();
                }
            }
        }).start();
    }

    public void setFinishListener(DownloadFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setUpdateListener(UpdateCheckListener updateListener) {
        this.updateListener = updateListener;
    }

    public void checkUpdate(final String localVersion, int retryTimes) {
        // The 3 s retry delay sleeps on the caller's thread before the worker starts, so a retry
        // called from the UI thread blocks it; retryTimes has no other effect.
        if (retryTimes >= 1) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = HttpUtil.requestUrl(SplashActivity.apiHost + NPStringFogPlus.decode(new byte[]{}),
                            NPStringFogPlus.decode(new byte[]{}));
                    JSONObject jsonObject = new JSONObject(response);
                    remoteVersion = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                    // Both versions get the same prefix stripping and upper-casing, so
                    // compareVersions sees matching formats on each side.
                    if (remoteVersion.startsWith(NPStringFogPlus.decode(new byte[]{}))) {
                        remoteVersion = remoteVersion.toUpperCase().replace(NPStringFogPlus.decode(new byte[]{}), "");
                    }
                    String local = localVersion;
                    if (localVersion.startsWith(NPStringFogPlus.decode(new byte[]{}))) {
                        local = localVersion.toUpperCase().replace(NPStringFogPlus.decode(new byte[]{}), "");
                    }
                    downloadUrl = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                    // Example: local "1.2" against remote "1.2.1" compares equal on two parts,
                    // then 2 < 3 parts gives a negative result, so the update path runs.
                    if (compareVersions(local, remoteVersion) < 0) {
                        // getInt throws when the code is missing or not a number; fields assigned
                        // before that keep their new values, the rest keep old ones, and the
                        // update still proceeds.
                        try {
                            latestVersion = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                            versionCode = jsonObject.getInt(NPStringFogPlus.decode(new byte[]{}));
                            versionName = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                            apkFileName = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}))
                                    + NPStringFogPlus.decode(new byte[]{});
                            apkHash = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                            releaseNotes = jsonObject.optString(NPStringFogPlus.decode(new byte[]{}));
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        status = 1;
                        handler.sendEmptyMessage(7);
                        // Called right after posting message 7, so the listener may run before the
                        // download has started.
                        updateListener.onCheckFinished();
                    } else {
                        updateListener.onCheckFinished();
                    }
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                    updateListener.onCheckFailed();
                }
            }
        }).start();
    }

    /** Compares dotted versions part by part, as numbers where both parts are digits. */
    static int compareVersions(String a, String b) {
        // Splits on a literal dot. Digit-only parts are compared as BigInteger, so "10" beats "9"
        // without overflow on long parts. Any other pair uses String.compareTo, whose result can
        // have a magnitude above 1; callers should check only its sign.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? new BigInteger(x[i]).compareTo(new BigInteger(y[i])) : x[i].compareTo(y[i]);
            if (c != 0) {
                return c;
            }
        }
        // When all shared parts are equal the longer version ranks higher, so "1.0" against "1"
        // returns positive.
        return Integer.compare(x.length, y.length);
    }

    /**
     * Builds a ProgressDialog, so it must run on a thread with a Looper, normally the one the
     * handler is bound to.
     */
    public void startDownload() {
        if (downloading) {
            if (progressDialog != null) {
                progressDialog.show();
            }
        } else {
            this.downloading = true;
            this.progressDialog = new ProgressDialog(context);
            this.progressDialog.setMax(100);
            this.progressDialog.setTitle(NPStringFogPlus.decode(new byte[]{}));
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            this.progressDialog.setMessage(NPStringFogPlus.decode(new byte[]{}));
            this.progressDialog.incrementProgressBy(0);
            this.progressDialog.setIndeterminate(false);
            // The dialog cannot be cancelled by the user; only DownloadTask's finally block closes
            // it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            new DownloadTask().start();
        }
    }

    class DownloadTask extends Thread {
        @Override
        public void run() {
            HttpURLConnection httpURLConnection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try {
                File dir = new File(apkDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                URL url = new URL(downloadUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // A request header is set from decoded constants before connecting.
                String headerValue = NPStringFogPlus.decode(new byte[]{});
                httpURLConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}),
                        headerValue);
                httpURLConnection.connect();
                int totalLength = 0;
                File file = new File(apkDir, NPStringFogPlus.decode(new byte[]{}));
                inputStream = httpURLConnection.getInputStream();
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                // getContentLength returns -1 when the server sends no length; the progress bar is
                // then left untouched.
                int contentLength = httpURLConnection.getContentLength();
                int length = 0;
                MessageDigest digest = MessageDigest.getInstance(NPStringFogPlus.decode(new byte[]{}));
                while ((length = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, length);
                    digest.update(buf, 0, length);
                    totalLength += length;
                    if (contentLength > 0) {
                        // Example: 512 bytes read of 2048 gives 512 * 100 / 2048 = 25 percent.
                        int percentComplete = totalLength * 100 / contentLength;
                        progressDialog.setProgress(percentComplete);
                    }
                }
                // Cleared before the hash check, so a later startDownload builds a new dialog and
                // downloads again.
                downloading = false;
                StringBuilder hash = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two lowercase hex digits; equalsIgnoreCase also accepts an
                    // upper-case apkHash. An empty apkHash never matches, so nothing is installed,
                    // and on any mismatch the file stays on disk with no callback.
                    hash.append(String.format("%02x", b));
                }
                // only the package the server vouches for is installed
                if (hash.toString().equalsIgnoreCase(apkHash)) {
                    installApk();
                }
            } catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
                downloading = false;
            } finally {
                // Runs on success and on failure, so the non-cancelable dialog never stays on
                // screen; the streams and connection are then released.
                progressDialog.dismiss();
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
    }
}
