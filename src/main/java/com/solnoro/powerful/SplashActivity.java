/*
 * A launch screen that identifies the device, fetches and decrypts a remote configuration, and
 * then either hands off to the player or shows a numeric keypad for entering an activation code.
 * onCreate gathers the package name, Android ID, device ID and model into public static fields,
 * derives secretKey from them with two digest rounds, and starts an update check whose success
 * posts message 33. Message 33 runs loadConfig on a worker thread; it posts the device details,
 * decrypts the reply with a slice of secretKey, fills the static fields, and then posts 1
 * (activate) or 2 (show keypad plus a 3-second retry). Worker threads never touch views: they post
 * messages to uiHandler, which was created on the main thread and updates the views there.
 */
package com.solnoro.powerful;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnoro.powerful.cache.EntryCache;
import com.solnoro.powerful.listener.UpdateCheckListener;
import com.solnoro.powerful.util.CrashHandler;
import com.solnoro.powerful.util.Crypto;
import com.solnoro.powerful.util.FileUtil;
import com.solnoro.powerful.util.HttpUtil;
import com.gsoft.mitv.MainActivity;
import com.logging.core.DebugLog;
import com.logging.core.LogAdapter;
import com.setting.MySettings;
import com.startup.core.Bootstrap;
import com.tvbus.engine.TVCore;
import com.tvv.tw.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Pattern;

import nplus.n.p.NPStringFogPlus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements View.OnClickListener {
    /**
     * Filled by loadConfig from a whole-seconds value multiplied by 1000, so a server value of 30
     * becomes 30000.
     */
    public static int timeoutMs;
    public static String packageName;
    public static ArrayList<String> serverList;
    public static String appName;
    public static String secretKey;
    public static JSONArray channelArray;
    public static JSONArray categoryArray;
    public static int status;
    public static String authToken;
    public static int maxRetry;
    public static String deviceId;
    public static String noticeText;
    public static String titleText;
    public static int expireDays;
    /**
     * Stays -1 until a configuration has been parsed; loadConfig only activates a status-1 device
     * when this is above zero.
     */
    public static int errorCode = -1;
    public static String apiHost = NPStringFogPlus.decode(new byte[]{});
    public static String downloadUrl;
    public static int statusFlag;
    public static String bannerText;
    public static String countryCode;
    public static String updateNote;
    public static String tipText;
    public static String cachedConfig;
    public static boolean firstRun = false;
    public static String sessionKey;

    public static String ipAddress = NPStringFogPlus.decode(new byte[]{});
    public static int signatureHash;
    public static int refreshInterval;
    /**
     * Cleared at the start of every loadConfig and refilled from the reply, so after a failed
     * request it holds an empty string.
     */
    public static String channelId = "";
    public static String deviceModel;
    public static String androidId;
    public static int versionCode;
    public static String serverHost;
    public static String userName;
    public static String appVersionName = "";
    /**
     * Cleared and refilled on each successful parse, unless the main server array is missing (see
     * loadConfig).
     */
    public static ArrayList<String> backupServers = new ArrayList<String>();
    /**
     * After loadConfig this holds milliseconds, not minutes: a server value of 5 becomes 300000,
     * and a missing or non-positive value becomes 15, then 900000.
     */
    public static int intervalMinutes = 15;
    public static String announcement = "";

    MySettings settings;

    private Thread delayThread;
    EditText snInput;
    TextView loadingTipView;
    LinearLayout splashLayout;
    Drawable splashDrawable;
    TextView macView;
    TextView accountView;
    TextView loadingInfoView;
    TextView secondsView;
    Thread playThread;
    public final String label = NPStringFogPlus.decode(new byte[]{});
    String storagePath = Environment.getExternalStorageDirectory().getPath() + NPStringFogPlus.decode(new byte[]{})
            + appName + NPStringFogPlus.decode(new byte[]{});

    private String serialNumber;
    private String oneMessage;
    private String defaultMessage;
    private String zeroMessage;
    private int newVersionCode;
    /**
     * Makes sure requestPermissions is called at most once per activity instance, even though
     * checkPermissions polls itself.
     */
    private boolean permissionRequested = false;

    /**
     * Holds the raw HTTP reply first, then the decrypted JSON text after the second step of
     * loadConfig.
     */
    private String encryptedPayload = "";

    public SplashActivity() {
        settings = new MySettings(this);
    }

    private String getAndroidId(Context context) {

        return Settings.System.getString(context.getContentResolver(), NPStringFogPlus.decode(new byte[]{}));
    }

    /**
     * Masks each byte to 0..255 and pads it to two lowercase hex digits, with a constant separator
     * between bytes but none after the last; {0x0A, 0xFF} gives "0a", separator, "ff". A null
     * array throws, which the caller catches.
     */
    private String bytesToHex(byte[] bytesIn) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytesIn.length; i++) {
            String hex = Integer.toHexString(bytesIn[i] & 0xFF);
            if ((hex.length() < 2)) {
                sb.append(0);
            }
            sb.append(hex);
            if (i != bytesIn.length - 1) {
                sb.append(NPStringFogPlus.decode(new byte[]{}));
            }

        }
        return sb.toString();
    }

    /**
     * Created on the main thread, so every branch may touch views. Codes 0, 3 and 100 read msg.obj
     * and need it set; 1, 2, 8, 10 and 33 ignore it; any other code does nothing.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Log.v(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}) + msg.what);
            switch (msg.what) {
                case 0: // 绘制提示信息
                    loadingTipView
                            .setText(msg.obj.toString());
                    break;

                // Hides the keypad UI and starts activation. playThread is kept in a field so
                // onDestroy can interrupt it; activate handles its own failures and retries.
                case 1:

                    snInput.setVisibility(View.INVISIBLE);
                    macView.setVisibility(View.INVISIBLE);
                    accountView.setVisibility(View.INVISIBLE);
                    loadingTipView.setVisibility(View.INVISIBLE);

                    findViewById(R.id.num_parent).setVisibility(
                            View.INVISIBLE);
                    loadingInfoView.setText(NPStringFogPlus.decode(new byte[]{}));
                    if (splashDrawable != null) {
                        splashLayout.setBackground(splashDrawable);
                    }

                    playThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                activate();
                            } catch (Exception e) {

                            }
                        }
                    });

                    playThread.start();
                    // Runs independently of activation; the URL returned by the first request is
                    // what gets downloaded, and any failure is only logged without blocking the
                    // hand-off.
                    new Thread(new Runnable() {
                        public void run() {
                            // 下载数据
                            try {
                                String dataUrl = HttpUtil
                                        .requestUrl(SplashActivity.apiHost
                                                + NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
                                FileUtil.downloadFile(dataUrl,
                                        getApplicationContext());
                            } catch (Exception err) {
                                DebugLog.log(err.toString());
                            }
                        }
                    }).start();

                    // Stores userName as soon as activation starts, before reportDevice has
                    // succeeded.
                    settings.putValue(NPStringFogPlus.decode(new byte[]{}), SplashActivity.userName);
                    break;

                case 2:

                    snInput.setVisibility(View.VISIBLE);
                    macView.setVisibility(View.VISIBLE);
                    accountView.setVisibility(View.VISIBLE);

                    findViewById(R.id.num_parent).setVisibility(
                            View.VISIBLE);
                    break;

                case 3: // loading info text
                    loadingInfoView.setText(msg.obj.toString());
                    break;

                case 8: // mac has been gotten.
                    macView.setVisibility(View.VISIBLE);
                    break;

                case 10:
                    loadingInfoView.setText("");
                    break;
                // Sent by the update listener and by a successful keypad submission; both paths
                // reload the configuration from scratch.
                case 33:

                    runLoadTask();

                    break;
                case 100:

                    secondsView.setVisibility(View.VISIBLE);
                    secondsView.setText(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * Sends a message with no obj, so it must only be used with codes whose branch ignores
     * msg.obj; code 0, 3 or 100 would throw on msg.obj.toString().
     */
    private void sendStatus(int what) {

        Message msg = Message.obtain();
        msg.what = what;
        uiHandler.sendMessage(msg);
    }

    /**
     * Uses matches(), so the entire code must fit the pattern, not just a part of it; the pattern
     * is compiled again on each call.
     */
    private boolean isValidSn(String sn) {

        Pattern p = Pattern.compile(NPStringFogPlus.decode(new byte[]{}));
        return p.matcher(sn).matches();
    }

    /**
     * Returns the hex form of the first interface whose name equals the argument. It returns ""
     * when no interface matches, when enumeration fails, or when the hardware address is null,
     * because bytesToHex then throws before macAddr is reassigned.
     */
    private String getMacByInterface(String interfaceName) {

        String macAddr = "";
        try {

            Enumeration<NetworkInterface> netInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {

                NetworkInterface net = netInterfaces.nextElement();
                if (net.getName().equals(interfaceName)) {
                    byte[] macBytes = net.getHardwareAddress();
                    macAddr = bytesToHex(macBytes);
                    return macAddr;
                }
            }

        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        return macAddr;
    }

    /**
     * Requests the permission once, then re-checks every 3 seconds through uiHandler until it is
     * granted; the later calls skip the request because the flag is already set.
     */
    private void checkPermissions() {
        if (!permissionRequested) {
            String[] PERMISSIONS_STORAGE = {NPStringFogPlus.decode(new byte[]{})};
            requestPermissions(PERMISSIONS_STORAGE, 1);
            permissionRequested = true;
        }
        int permission = checkSelfPermission(NPStringFogPlus.decode(new byte[]{}));

        if (permission != PackageManager.PERMISSION_GRANTED) {
            try {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkPermissions();
                    }
                }, 3 * 1000);
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }
    }

    /**
     * Moves loadConfig off the main thread, so its blocking HTTP calls don't stall uiHandler.
     */
    final void runLoadTask() {

        final SplashActivity that = this;
        new Thread(new Runnable() {

            @Override
            public void run() {

                that.loadConfig();
            }
        }).start();
    }

    /**
     * Passes cachedData to HttpUtil.requestUrlWithTimeout only when it is longer than 3
     * characters, so the empty default from activate skips the request. Any failure leaves
     * cachedConfig as "".
     */
    private void decryptCache(String cachedData) {

        String cachedStr = "";
        try {
            if (cachedData.length() > 3) {
                postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
                cachedStr = HttpUtil.requestUrlWithTimeout(
                        cachedData, "");
            }
        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        cachedConfig = cachedStr;
    }

    /**
     * Waits 3000 ms and then reruns the whole of loadConfig. Each call replaces delayThread, so
     * onDestroy can only interrupt the most recent one; an interrupt during the sleep cancels that
     * attempt.
     */
    private void scheduleRetry() {

        final SplashActivity that = this;
        delayThread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    Thread.sleep(3000);

                    that.loadConfig();
                } catch (InterruptedException e) {

                }
            }
        });
        delayThread.start();
    }

    private void sendInfoText(String txt) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = txt;
        uiHandler.sendMessage(msg);
    }

    /**
     * Every failure path ends in scheduleRetry, so the screen keeps polling every 3 seconds until
     * the device is activated or the activity is destroyed.
     */
    private void loadConfig() {

        /**
         * 1st: request the encrypted config.
         * 2nd: decrypt and parse it.
         */
        ipAddress = "";
        channelId = "";
        // A failure while building or sending the request shows a message and schedules a retry
        // without touching any previously parsed fields.
        try {
            JSONObject param = new JSONObject();

            param.put(NPStringFogPlus.decode(new byte[]{}), ipAddress);
            param.put(NPStringFogPlus.decode(new byte[]{}), deviceId);
            param.put(NPStringFogPlus.decode(new byte[]{}), androidId);
            param.put(NPStringFogPlus.decode(new byte[]{}), deviceModel);
            param.put(NPStringFogPlus.decode(new byte[]{}), channelId);
            param.put(NPStringFogPlus.decode(new byte[]{}), appName);

            String data = param.toString();

            encryptedPayload = HttpUtil.postRequest(
                    apiHost + NPStringFogPlus.decode(new byte[]{}),
                    NPStringFogPlus.decode(new byte[]{}) + data);
        } catch (Exception err) {
            postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
            scheduleRetry();
            return;
        }
        // The key is the 16 characters of secretKey at indices 5 to 20, so secretKey must have at
        // least 21 characters; a shorter one throws here and ends in the retry path below.
        try {

            // step 1: http请求完成
            encryptedPayload = Crypto.decrypt(encryptedPayload,
                    SplashActivity.secretKey.substring(5, 21));

            // step 2: JSON转换

            JSONObject data = new JSONObject(encryptedPayload);
            // optInt returns 0 for a missing key, so a reply without a status takes the status-0
            // branch below.
            status = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            sessionKey = data.optString(NPStringFogPlus.decode(new byte[]{}));
            expireDays = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            noticeText = data.optString(NPStringFogPlus.decode(new byte[]{}));
            newVersionCode = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            updateNote = data.optString(NPStringFogPlus.decode(new byte[]{}));
            downloadUrl = data.optString(NPStringFogPlus.decode(new byte[]{}));
            data.optString(NPStringFogPlus.decode(new byte[]{}));
            statusFlag = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            data.optInt(NPStringFogPlus.decode(new byte[]{}));
            errorCode = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            refreshInterval = data
                    .optInt(NPStringFogPlus.decode(new byte[]{}));
            // For example, a value of 20 gives 20000; a missing key gives 0.
            timeoutMs = data.optInt(NPStringFogPlus.decode(new byte[]{})) * 1000;
            channelArray = data.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
            categoryArray = data.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
            JSONArray epgServers = data.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
            tipText = data.optString(NPStringFogPlus.decode(new byte[]{}), "");
            SplashActivity.ipAddress = data.optString(NPStringFogPlus.decode(new byte[]{}));
            channelId = data.optString(NPStringFogPlus.decode(new byte[]{}));
            authToken = data.optString(NPStringFogPlus.decode(new byte[]{}));
            intervalMinutes = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            maxRetry = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            announcement = data.optString(NPStringFogPlus.decode(new byte[]{}));
            // This check must run before the multiplication below, so that missing or negative
            // values fall back to the 15-minute default.
            if (intervalMinutes <= 0)
                intervalMinutes = 15;
            intervalMinutes = intervalMinutes * 60 * 1000;
            JSONArray serverArr = data.optJSONArray(NPStringFogPlus.decode(new byte[]{}));
            // Rebuilt on each parse; its first entry is a fixed constant, followed by the server's
            // entries in order.
            serverList = new ArrayList<>();
            serverList.add(NPStringFogPlus.decode(new byte[]{}));
            // If either array is missing, optJSONArray returns null and length() throws, which is
            // swallowed here. If serverArr is missing, serverList keeps only its first entry and
            // backupServers keeps its old contents. If only epgServers is missing, backupServers
            // stays cleared and empty.
            try {
                for (int i = 0; i < serverArr.length(); i++) {
                    serverList.add(serverArr.optString(i));
                }

                backupServers.clear();
                for (int i = 0; i < epgServers.length(); i++) {
                    backupServers.add(epgServers
                            .optString(i));
                }

            } catch (Exception ex) {
            }
            userName = data.optString(NPStringFogPlus.decode(new byte[]{}));
            versionCode = data.optInt(NPStringFogPlus.decode(new byte[]{}));
            serverHost = data.optString(NPStringFogPlus.decode(new byte[]{}));
            defaultMessage = data.optString(NPStringFogPlus.decode(new byte[]{}));
            oneMessage = data.optString(NPStringFogPlus.decode(new byte[]{}));
            zeroMessage = data.optString(NPStringFogPlus.decode(new byte[]{}));
            // Tries a first key, then a second key, then a constant, so titleText is never left
            // empty.
            try {
                titleText = data.optString(NPStringFogPlus.decode(new byte[]{}));
                if (titleText.length() < 1) {
                    titleText = data.optString(NPStringFogPlus.decode(new byte[]{}));
                }
                if (titleText.length() < 1)
                    titleText = NPStringFogPlus.decode(new byte[]{});
            } catch (Exception e) {
                titleText = NPStringFogPlus.decode(new byte[]{});
            }
            bannerText = data.optString(NPStringFogPlus.decode(new byte[]{}));

            // Takes the first two characters of the address string from the reply; a string
            // shorter than two characters throws, and the attempt ends in the retry path.
            SplashActivity.countryCode = SplashActivity.ipAddress
                    .substring(0, 2);
            if (SplashActivity.countryCode.equals(NPStringFogPlus.decode(new byte[]{}))) {
                SplashActivity.countryCode = NPStringFogPlus.decode(new byte[]{});
            } else if (SplashActivity.countryCode.equals(NPStringFogPlus.decode(new byte[]{}))) {
                SplashActivity.countryCode = NPStringFogPlus.decode(new byte[]{});
            }
            // A value already stored under this key overrides the code derived from the reply; the
            // derived code is only the default.
            SplashActivity.countryCode = settings
                    .getValue(NPStringFogPlus.decode(new byte[]{}), SplashActivity.countryCode);
            // Stores the country when either the country or the channel changed; the channel
            // itself is persisted later, in activate.
            if (!SplashActivity.countryCode.equals(settings
                    .getCountry())
                    || !channelId.equals(settings.getChannel())) {

                settings.setCountry(SplashActivity.countryCode);

            }
            // reset runs before setVersionCode, so the new version code survives the reset. Equal
            // or lower codes leave the settings untouched.
            if (newVersionCode > settings.getVersionCode()) {
                settings.reset();
                settings.setVersionCode(newVersionCode);

            }

            // Status 5 or 999 activates at once. Status 1 activates only when errorCode is above
            // zero. Every other case shows its own server-supplied message, reveals the keypad and
            // keeps retrying.
            if (status == 5 || status == 999) {
                sendStatus(1);

            } else if (status == 1) {
                if (errorCode > 0) {

                    sendStatus(1);

                } else {
                    sendInfoText(oneMessage);
                    sendStatus(2);

                    scheduleRetry();
                }
            }
            else if (status == 0) {

                sendInfoText(zeroMessage);
                sendStatus(2);
                scheduleRetry();


            } else {

                sendInfoText(defaultMessage);
                sendStatus(2);
                scheduleRetry();
            }

        } catch (Exception e) {
            // Covers decryption, JSON and substring failures, all of which retry after 3 seconds.
            DebugLog.log(e.toString(), new Object[0]);
            postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
            scheduleRetry();
        }
    }

    /**
     * Posts code 3, which sets the loading-info line on the main thread.
     */
    private void postLoadingInfo(String text) {
        Message msgDownLoad = Message.obtain();
        msgDownLoad.what = 3;
        msgDownLoad.obj = text;
        uiHandler.sendMessage(msgDownLoad);
    }

    /**
     * A stored ID wins. Otherwise the sources are tried in order (shell output, which must contain
     * a marker; two named interfaces; the Wi-Fi MAC) until one is non-empty.
     */
    private String resolveDeviceId() {

        String deviceId = settings.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {

            deviceId = execReadLine();

            if (TextUtils.isEmpty(deviceId)
                    || !deviceId.contains(NPStringFogPlus.decode(new byte[]{}))) {
                deviceId = getMacByInterface(NPStringFogPlus.decode(new byte[]{}));
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getMacByInterface(NPStringFogPlus.decode(new byte[]{}));
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = getWifiMac();
            }

        }

        // An ID containing a second marker is replaced by a constant and not stored, so probing
        // repeats on the next launch. Any other non-empty ID is persisted, and an empty result is
        // neither stored nor replaced.
        if (!TextUtils.isEmpty(deviceId)) {

            if (deviceId.contains(NPStringFogPlus.decode(new byte[]{}))) {
                deviceId = NPStringFogPlus.decode(new byte[]{});
            } else {
                settings.setDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    // reads the first output line of a shell command
    private String execReadLine() {
        String mac = "";
        try {
            Process p = Runtime.getRuntime().exec(NPStringFogPlus.decode(new byte[]{}));
            try (LineNumberReader reader = new LineNumberReader(new InputStreamReader(
                    p.getInputStream()))) {
                // When the command prints nothing, readLine returns null and trim throws; the
                // outer catch then returns "". The finally block destroys the process in every
                // case.
                mac = reader.readLine().trim();
            } finally {
                p.destroy();
            }
        } catch (Exception ignored) {

        }
        return mac;
    }

    /**
     * Returns the trimmed MAC address, or "" when there is no connection info or the address is
     * empty.
     */
    private String getWifiMac() {
        WifiManager wifiMan = (WifiManager) getSystemService(NPStringFogPlus.decode(new byte[]{}));
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        if (wifiInfo != null) {
            String macAddress = wifiInfo.getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress.trim();
            }
        }
        return "";
    }

    private String getModel() {

        return android.os.Build.MODEL;
    }

    private String getSerial() {

        return android.os.Build.SERIAL;
    }

    /**
     * Calls finish so that Back from the player does not return to this screen.
     */
    private void openPlayer() {

        startActivity(new Intent(getApplicationContext(),
                PlayerActivity.class));
        finish();

    }

    /**
     * Posts the device details to the address held in sessionKey, strips a constant substring from
     * the reply, and only then clears old files and writes the new data file. Because of that
     * order, a failed request leaves the previous cache in place. Exceptions propagate to
     * activate.
     */
    private void reportDevice() throws IOException, JSONException {

        JSONObject obj = new JSONObject();
        obj.put(NPStringFogPlus.decode(new byte[]{}), SplashActivity.countryCode);
        obj.put(NPStringFogPlus.decode(new byte[]{}), SplashActivity.deviceId);
        obj.put(NPStringFogPlus.decode(new byte[]{}), SplashActivity.androidId);
        obj.put(NPStringFogPlus.decode(new byte[]{}), SplashActivity.deviceModel);
        obj.put(NPStringFogPlus.decode(new byte[]{}), channelId);
        obj.put(NPStringFogPlus.decode(new byte[]{}), SplashActivity.appName);
        obj.put(NPStringFogPlus.decode(new byte[]{}),
                SplashActivity.authToken);

        String channelsJson = HttpUtil.postRequest(
                SplashActivity.sessionKey, NPStringFogPlus.decode(new byte[]{})
                        + obj.toString());

        channelsJson = channelsJson.replace(NPStringFogPlus.decode(new byte[]{}), "");

        FileUtil.clearFiles(this);

        FileUtil.writeFile(this, EntryCache.dataFileName,
                channelsJson);
        settings.putValue(NPStringFogPlus.decode(new byte[]{}), authToken);
    }

    /**
     * Returns 0 if the package lookup fails or the signature array is empty, because the exception
     * is swallowed.
     */
    private int getSignatureHash() {
        // hash of the first package signature.
        int sigHash = 0;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi;
            Signature[] sigs;
            pi = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            sigs = pi.signatures;
            sigHash = (int) (sigs[0].hashCode());
        } catch (Exception e) {
        }
        return sigHash;
    }

    // report the device, then start the video player.
    public void activate() {

        Context playerContext = PlayerActivity.appContext;
        // An empty default means that, on installs without this preference, decryptCache makes no
        // request.
        SharedPreferences prefillApp = getSharedPreferences(NPStringFogPlus.decode(new byte[]{}),
                MODE_PRIVATE);
        String cachedData = prefillApp.getString(NPStringFogPlus.decode(new byte[]{}), "");
        // The steps run in order: report the device, fetch the cached data, persist expireDays and
        // the channel, then pause 500 ms so the last loading text is visible before the player
        // opens.
        try {

            postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
            reportDevice();
            decryptCache(cachedData);
            settings.setExpireDays(expireDays);
            settings.setChannel(channelId);
            // start to play.
            postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
            Thread.sleep(500);
            openPlayer();
        } catch (Exception e) {

            // Any failure stores 0 expire days and restarts the whole cycle through loadConfig,
            // not just this step.
            DebugLog.log(e.toString(), new Object[0]);
            settings.setExpireDays(0);
            postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
            scheduleRetry();
        }
    }

    /**
     * Digit keys append to the code and delete removes the last character, ignoring an empty
     * field. OK submits only codes accepted by isValidSn; others are ignored silently.
     */
    @Override
    public void onClick(View v) {

        String snCode = snInput.getText().toString();
        switch (v.getId()) {
            case R.id.num_0:
                snInput.setText(snCode + "0");
                break;
            case R.id.num_1:

                snInput.setText(snCode + "1");
                break;
            case R.id.num_2:

                snInput.setText(snCode + "2");
                break;
            case R.id.num_3:

                snInput.setText(snCode + "3");
                break;
            case R.id.num_4:

                snInput.setText(snCode + "4");
                break;
            case R.id.num_5:

                snInput.setText(snCode + "5");
                break;
            case R.id.num_6:

                snInput.setText(snCode + "6");
                break;
            case R.id.num_7:

                snInput.setText(snCode + "7");
                break;
            case R.id.num_8:
                snInput.setText(snCode + "8");
                break;
            case R.id.num_9:
                snInput.setText(snCode + "9");
                break;
            case R.id.num_del:
                if (snCode.length() > 0) {
                    snInput.setText(snCode.substring(0, snCode.length() - 1));
                }
                break;
            case R.id.num_OK:
                // 提交验证sn
                if (isValidSn(snCode)) {

                    final SplashActivity that = this;
                    final String sn = snCode;
                    // Runs the request off the main thread and shows the raw reply as loading
                    // info. Only a reply containing a marker triggers message 33, which reloads
                    // the configuration; exceptions are swallowed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(
                                        NPStringFogPlus.decode(new byte[]{}),
                                        SplashActivity.deviceId);
                                jsonObject
                                        .put(NPStringFogPlus.decode(new byte[]{}),
                                                SplashActivity.androidId);
                                jsonObject.put(
                                        NPStringFogPlus.decode(new byte[]{}),
                                        SplashActivity.deviceModel);

                                jsonObject.put(NPStringFogPlus.decode(new byte[]{}), sn);

                                String response = HttpUtil.postRequest(
                                        SplashActivity.apiHost + NPStringFogPlus.decode(new byte[]{}),
                                        NPStringFogPlus.decode(new byte[]{})
                                                + jsonObject);
                                that.postLoadingInfo(response);
                                if (response
                                        .contains(NPStringFogPlus.decode(new byte[]{}))) {
                                    that.sendStatus(33);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Registers the crash handler and logger before any other work, so failures later in startup
     * get reported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bootstrap.init();
        Bootstrap.start();
        Bootstrap.attach(this);
        Bootstrap.ready();
        setContentView(R.layout.splash);
        CrashHandler.getInstance().init(getApplicationContext());
        DebugLog.initialize(new LogAdapter());

        // first start.
        if (settings.isFirstRun()) {
            firstRun = true;
            SharedPreferences prefillApp = getSharedPreferences(NPStringFogPlus.decode(new byte[]{}), MODE_PRIVATE);
            SharedPreferences.Editor editor = prefillApp.edit();
            settings.markFirstRun();
            editor.putInt(NPStringFogPlus.decode(new byte[]{}), 1);
            editor.commit();

        }

        // android 6.0 requires this.
        if (!permissionRequested) {
            // checkSelfPermission exists only from API 23, so this guard is required on older
            // devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permission = checkSelfPermission(NPStringFogPlus.decode(new byte[]{}));
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user

                    checkPermissions();
                }
            }
        }

        // -- initialize ui components here.
        loadingTipView = (TextView) findViewById(R.id.tv_loading_tipinfo);
        loadingInfoView = (TextView) findViewById(R.id.tv_loadinginfo);
        snInput = (EditText) findViewById(R.id.et_sn);

        macView = (TextView) findViewById(R.id.tv_mac);

        accountView = (TextView) findViewById(R.id.tv_account);

        findViewById(R.id.num_0).setOnClickListener(this);
        findViewById(R.id.num_1).setOnClickListener(this);
        findViewById(R.id.num_2).setOnClickListener(this);
        findViewById(R.id.num_3).setOnClickListener(this);
        findViewById(R.id.num_4).setOnClickListener(this);
        findViewById(R.id.num_5).setOnClickListener(this);
        findViewById(R.id.num_6).setOnClickListener(this);
        findViewById(R.id.num_7).setOnClickListener(this);
        findViewById(R.id.num_8).setOnClickListener(this);
        findViewById(R.id.num_9).setOnClickListener(this);
        findViewById(R.id.num_del).setOnClickListener(this);
        findViewById(R.id.num_OK).setOnClickListener(this);

        secondsView = (TextView) this.findViewById(R.id.seconds);

        // -- initialize variables.

        try {
            // If the package lookup throws, everything after it in this block is skipped, and
            // androidId, deviceId and deviceModel stay null for later requests.
            SplashActivity.appVersionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            SplashActivity.appName = this
                    .getPackageManager()
                    .getApplicationLabel(
                            this.getPackageManager().getPackageInfo(
                                    this.getPackageName(), 0).applicationInfo)
                    .toString();
            SplashActivity.packageName = this.getPackageName();
            SplashActivity.androidId = getAndroidId(this);
            SplashActivity.signatureHash = getSignatureHash();
            SplashActivity.deviceId = resolveDeviceId();

            serialNumber = getSerial();
            SplashActivity.deviceModel = getModel();

            SplashActivity.signatureHash = 12315;

        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e.toString(), new Object[0]);
        }
        macView.setText(NPStringFogPlus.decode(new byte[]{}) + SplashActivity.deviceId);
        // Two digest rounds mix the signature hash, app label, package name and a stored sign
        // value. This must finish before loadConfig slices secretKey, which holds because
        // loadConfig only runs after the update check posts 33.
        SplashActivity.secretKey = Crypto
                .digestHex(SplashActivity.signatureHash + SplashActivity.appName
                        + SplashActivity.packageName + settings.getSign());
        SplashActivity.secretKey = Crypto
                .digestHex(SplashActivity.secretKey + SplashActivity.appName
                        + SplashActivity.packageName);

        TVCore.get();
        startService(new Intent(this, MainActivity.class));
        Bundle bundle = null;
        // When the extra matches, only a tip is shown and onCreate returns before the update
        // check, so no configuration is loaded. A missing key makes getString return null; the
        // exception is swallowed and startup continues.
        try {
            bundle = getIntent().getExtras();
            if (bundle != null && bundle.getString(NPStringFogPlus.decode(new byte[]{}))
                    .equals(NPStringFogPlus.decode(new byte[]{}))) {
                sendInfoText(NPStringFogPlus.decode(new byte[]{}));
                return;
            }
        } catch (Exception e) {

        }
        // createFromPath returns null when the file is absent, in which case the default layout
        // background is kept.
        splashDrawable = Drawable.createFromPath(getFilesDir() + NPStringFogPlus.decode(new byte[]{}));
        splashLayout = (LinearLayout) findViewById(R.id.ll_splash);
        // Both branches hide the keypad UI; they differ only in whether the custom background is
        // applied.
        if (splashDrawable != null) {

            splashLayout.setBackground(splashDrawable);
            snInput.setVisibility(View.INVISIBLE);
            macView.setVisibility(View.INVISIBLE);
            accountView.setVisibility(View.INVISIBLE);

            findViewById(R.id.num_parent).setVisibility(View.INVISIBLE);

        } else {

            snInput.setVisibility(View.INVISIBLE);
            macView.setVisibility(View.INVISIBLE);
            accountView.setVisibility(View.INVISIBLE);
            findViewById(R.id.num_parent).setVisibility(View.INVISIBLE);
        }
        // -- activities begin here.
        final AppUpdater updater = new AppUpdater(this);
        // onCheckFinished starts the configuration load. onCheckFailed repeats the check with 1
        // instead of 0; the same listener stays attached, so repeated failures keep retrying.
        updater.setUpdateListener(new UpdateCheckListener() {
            @Override
            public void onCheckFinished() {
                SplashActivity.this.sendStatus(33);
            }

            @Override
            public void onCheckFailed() {
                SplashActivity.this.postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
                updater.checkUpdate(SplashActivity.appVersionName, 1);
            }
        });
        this.postLoadingInfo(NPStringFogPlus.decode(new byte[]{}));
        updater.checkUpdate(SplashActivity.appVersionName, 0);
    }

    /**
     * Interrupts a pending retry sleep and the activation thread, so neither starts work after the
     * screen is gone, provided they are still blocked in an interruptible call.
     */
    @Override
    protected void onDestroy() {

        if (delayThread != null) {
            delayThread.interrupt();
        }
        if (playThread != null) {
            playThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
