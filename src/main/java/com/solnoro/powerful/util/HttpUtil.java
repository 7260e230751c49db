/*
 * Static helpers for simple HTTP traffic: a POST that returns the response body with its lines
 * joined, two GET variants that differ only in a read timeout and return "" on failure, a
 * fire-and-forget GET on its own thread, and a check for a live network interface. The GET helpers
 * rebuild the body with "\n" after each line, while the POST drops line breaks entirely.
 */
package com.solnoro.powerful.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Enumeration;

import nplus.n.p.NPStringFogPlus;

public class HttpUtil {
    /**
     * Sets three decoded headers, writes postData, then reads the reply; failures while opening,
     * writing or reading propagate to the caller, and only failures while closing are caught and
     * printed.
     */
    public static String postRequest(String asUrl, String postData) throws IOException {

        String result = "";
        URL url = new URL(asUrl);
        URLConnection conn = url.openConnection();
        conn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
        conn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
        conn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
        conn.setDoOutput(true);
        conn.setDoInput(true);

        //Get url stream
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), NPStringFogPlus.decode(new byte[]{}));
        BufferedReader in = null;
        try {
            out.write(postData);
            out.flush();

            //Get data
            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String currentLine;
            while ((currentLine = in.readLine()) != null) {
                // Lines are joined with no separator, so a body of "a\nb" comes back as "ab".
                result += currentLine;
            }
        } finally {
            //Close streams
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }

        return result;
    }


    /**
     * Returns at once; a new thread calls requestUrl with a decoded user agent, discards the
     * result, and any error is only printed by requestUrl.
     */
    public static void sendInBackground(final String asUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestUrl(asUrl, NPStringFogPlus.decode(new byte[]{}));
            }
        }).start();
    }

    /**
     * Returns true at the first interface that is up, has at least one address, and whose name
     * equals a decoded string; a null enumeration or any Throwable gives false.
     */
    public static boolean isWlanInterfaceUp() {
    	try {
    		Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
    		if (interfaces != null) {
    			// Collections.list copies the enumeration into a list so it can be walked with
    			// for-each.
    			for(NetworkInterface networkInterface : Collections.list(interfaces)) {
    				if(networkInterface.isUp() && networkInterface.getInterfaceAddresses().size() != 0) {
    					if(NPStringFogPlus.decode(new byte[]{}).equals(networkInterface.getName())) {
    						return true;
    					}
    				}
    			}
    		}
    	} catch(Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    	return false;
    }

    /**
     * Same GET as HttpRequester but with no timeouts, and it returns "" on failure, so a caller
     * cannot tell a failure from an empty body.
     */
    public static String requestUrl(String asUrl, String asUserAgent) {
        try {
            URL url = new URL(asUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), asUserAgent);
            urlConnection.connect();

            String line = "";
            String result = "";
            try (InputStream stream = urlConnection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream, NPStringFogPlus.decode(new byte[]{})))) {
                while ((line = reader.readLine()) != null) {
                    result = result + line + "\n";
                }
            }
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }

    /**
     * Like requestUrl, but a read that stalls for 5000 ms throws a SocketTimeoutException, which
     * is caught and turned into ""; connecting itself has no limit.
     */
    public static String requestUrlWithTimeout(String asUrl, String asUserAgent) {
        try {
            URL url = new URL(asUrl);
            URLConnection urlConnection = url.openConnection();
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), asUserAgent);

            //5 second read timeout
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();

            String line = "";
            String result = "";
            try (InputStream stream = urlConnection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream, NPStringFogPlus.decode(new byte[]{})))) {
                while ((line = reader.readLine()) != null) {
                    result = result + line + "\n";
                }
            }
            return result;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return "";
    }
}
