/*
 * Static checks on the device: a shell command is run and only the first line of its output is
 * kept, one value is parsed as a number, and the text reported by Build.MANUFACTURER is searched
 * for fixed substrings. Each method works on its own and holds no state.
 */
package com.solnoro.powerful.device;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import nplus.n.p.NPStringFogPlus;

public class DeviceInfo {
  /**
   * Returns 4 when the command fails or its output cannot be parsed; a null output from runCommand
   * throws here and is caught.
   */
  public static double readNumericProperty() {
    double ret = 4;
    try {
      String out = runCommand(NPStringFogPlus
              .decode(new byte[] {}));
      // Parses everything after the first occurrence of a fixed separator; if the separator is
      // missing, indexOf gives -1 and the whole line is parsed.
      ret = Double.parseDouble(out.substring(out.indexOf(NPStringFogPlus.decode(new byte[] {})) + 1));
    } catch (Exception ex) {
      ThrowableExtension.printStackTrace(ex);
    }
    return ret;

  }

  /**
   * Runs a fixed prefix joined with cmd and returns only the first output line, or null on an
   * IOException or empty output.
   */
  public static String runCommand(String cmd) {
    String result = null;
    BufferedReader input = null;
    try {
      Process oProcess = Runtime.getRuntime().exec(NPStringFogPlus
              .decode(new byte[] {})
              + cmd);
      input = new BufferedReader(new InputStreamReader(oProcess
              .getInputStream()), 1024);
      String line = input.readLine();
      input.close();
      result = line;
    } catch (IOException e) {
      Log.e(NPStringFogPlus.decode(new byte[] {}),
              NPStringFogPlus.decode(new byte[] {}) + cmd, e);
    } finally {
      if (input != null) {
        try {
          // Closing again in finally covers a readLine failure; closing an already closed
          // BufferedReader has no effect.
          input.close();
        } catch (IOException e) {
          Log.e(NPStringFogPlus.decode(new byte[] {}),
                  NPStringFogPlus.decode(new byte[] {}), e);
        }
      }
    }
    return result;
  }
  public static boolean isManufacturerMatch()
  {
    boolean result=false;
    result = Build.MANUFACTURER.contains(NPStringFogPlus
            .decode(new byte[] {}));
    return result;
  }
  public static boolean hasCommandOutput()
  {
    boolean result=false;
    String ret = runCommand(NPStringFogPlus
            .decode(new byte[] {}));
    // True only for a non-null, non-empty first line of output.
    if (!TextUtils.isEmpty(ret)) {
      result = true;
    }
    return result;
  }
  public static boolean hasCommandOutputMatch()
  {
    boolean result=false;
    String ret = runCommand(NPStringFogPlus
            .decode(new byte[] {}));
    // One substring is matched as given and the other against the lowercased output.
    if (!TextUtils.isEmpty(ret) && (ret.contains(NPStringFogPlus
            .decode(new byte[] {})) || ret.toLowerCase().contains(NPStringFogPlus
            .decode(new byte[] {})))) {
      result = true;
    }
    return result;
  }
  public static boolean isKnownVendor()
  {
    boolean result=false;
    // True when the manufacturer text contains either of two substrings; the comparison is
    // case-sensitive.
    if (Build.MANUFACTURER.contains(NPStringFogPlus
            .decode(new byte[] {}))

            || Build.MANUFACTURER.contains(NPStringFogPlus
            .decode(new byte[] {}))) {
      result=true;
    }
    return result;
  }

  public static boolean isOtherVendor()
  {
    boolean result=false;
    if ( Build.MANUFACTURER.contains(NPStringFogPlus
            .decode(new byte[] {}))
            || Build.MANUFACTURER.contains(NPStringFogPlus
            .decode(new byte[] {}))) {
      result=true;
    }
    return result;
  }
}
