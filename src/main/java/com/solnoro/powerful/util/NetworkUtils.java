/*
 * Network helpers: finding the device's IPv4 address, fetching a URL in the background, checking
 * URL shape, and importing key/value entries into EntryCache. fetchUrlAsync hands its work to a
 * class-wide pool of ten threads and builds a new OkHttpClient for each request. Its
 * ResponseCallback methods run on that pool thread, not on the caller's thread.
 */
package com.solnoro.powerful.util;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.util.Patterns;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.cache.EntryCache;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import nplus.n.p.NPStringFogPlus;

public class NetworkUtils {
    /**
     * Shared by every fetchUrlAsync call; at most ten requests run at once and the rest wait in
     * the pool's queue.
     */
    static ExecutorService executor= Executors.newFixedThreadPool(10);
    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, skipping IPv6.
     * If none is found or enumeration throws, a decoded fallback string is returned.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            return NPStringFogPlus.decode(new byte[]{});
        }
        return NPStringFogPlus.decode(new byte[]{});
    }

    /**
     * A URL is fetched only if it matches WEB_URL and contains a decoded substring; otherwise
     * onFailure gets a plain Exception. The body is read whole as a string with a 10-second
     * connect timeout. An IOException from the call goes to onFailure, while an exception thrown
     * by onSuccess is only printed.
     */
    public static void fetchUrlAsync(final String url, final ResponseCallback callback){
        executor.execute(new Runnable() {

            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(10L, TimeUnit.SECONDS).build();
                try{
                    if(isWebLink(url) && url.indexOf(NPStringFogPlus.decode(new byte[]{})) >= 0){
                        Request request = new Request.Builder().url(url).build();
                        String jsonValue = client.newCall(request).execute().body().string();
                        try {
                            callback.onSuccess(jsonValue);
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }else {
                        callback.onFailure( new Exception() );
                    }

                }catch (IOException ex){
                    callback.onFailure(ex);
                }

            }
        });
    }

    public static boolean isWebUrl(String url) {
        Matcher m= Patterns.WEB_URL.matcher(url);
        return m.matches();
    }

    /**
     * Same check as isWebUrl; fetchUrlAsync calls this one.
     */
    public static boolean isWebLink(String url) {
        Matcher m= Patterns.WEB_URL.matcher(url);
        return m.matches();
    }

    // stores every key/value entry of the body, returns how many were stored
    public static int importEntries(String body){
        int count=0;
        String[] entries= body.split(NPStringFogPlus.decode(new byte[]{}));
        for (int i=0;i<entries.length;i++){
            try {
                String[] params = entries[i].split(NPStringFogPlus.decode(new byte[]{}));
                EntryCache.writeFile(params[0],params[1]);
                count++;
            }catch (Exception ex){

            }
        }
        return count;
    }
}
