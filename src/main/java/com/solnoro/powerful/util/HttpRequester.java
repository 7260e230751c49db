/*
 * Performs an HTTP GET with three request headers, the third carrying the given user agent, and
 * returns the response body as text, or null if anything fails.
 */
package com.solnoro.powerful.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import nplus.n.p.NPStringFogPlus;

public class HttpRequester {
    public String getWithConnectTimeout(String asUrl, String asUserAgent) {
        try {
            URL url = new URL(asUrl);
            URLConnection urlConnection = url.openConnection();
            // Header names and values come from decoded strings.
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
            urlConnection.setRequestProperty(NPStringFogPlus.decode(new byte[] {}), asUserAgent);
            
            //5 second connect timeout
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            String line = "";
            String result = "";
            // try-with-resources closes the reader and stream; readLine strips line endings, so
            // each line gets "\n" back, e.g. "a\r\nb" becomes "a\nb\n".
            try (InputStream stream = urlConnection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(stream, NPStringFogPlus.decode(new byte[] {})))) {
                while ((line = reader.readLine()) != null) {
                    result = result + line + "\n";
                }
            }
            return result;
        } catch(Exception e) {
            
        }
        // Any exception, such as a malformed URL or a connect timeout, ends here and yields null
        // rather than an empty string.
        return null;
    }
}
