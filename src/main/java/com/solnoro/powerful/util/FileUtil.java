/*
 * Static helpers for files in the app's private storage. They read and write text files by name,
 * delete files whose names contain a decoded pattern, download a URL into a fixed private file,
 * and copy a bundled asset to a path. readFile, writeFile and copyAsset log their errors and carry
 * on, while downloadFile throws IOException to its caller.
 */
package com.solnoro.powerful.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import nplus.n.p.NPStringFogPlus;

public class FileUtil {

    /**
     * Public static lists shared across the whole process; the methods of this class neither read
     * nor write them.
     */
    public static ArrayList<String> urls = new ArrayList<>();

    public static ArrayList<String> paths = new ArrayList<>();

    public static ArrayList<String> names = new ArrayList<>();

    public static ArrayList<String> keys = new ArrayList<>();

    public static String readFile(Context context, String fileName) {
        StringBuffer output = new StringBuffer();
        try (FileInputStream file = context.openFileInput(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(file, NPStringFogPlus.decode(new byte[]{})))) {
            String data = "";
            // Every line, the last included, gets a trailing newline, so a file holding abc comes
            // back as abc plus a newline. On an error, the method returns the text read so far, or
            // an empty string if nothing was read.
            while ((data = reader.readLine()) != null) {
                output.append(data + "\n");
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return output.toString();
    }

    public static void clearFiles(Context context){
        File dir = new File(context.getFilesDir().toString());
        // Only entries directly inside the files directory are checked. File.delete removes a
        // directory only if it is empty, and its result is ignored.
        for (File file : dir.listFiles()) {
            if (file.getName().contains(NPStringFogPlus.decode(new byte[]{}))) {
                file.delete();
            }
        }
    }

    public static void writeFile(Context context, String fileName, String data) {
        // MODE_PRIVATE replaces any existing file of that name.
        try (FileOutputStream file = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             OutputStreamWriter writer = new OutputStreamWriter(file, NPStringFogPlus.decode(new byte[]{}))) {
            writer.write(data);
            writer.close();
            file.close();
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static void downloadFile(String path, Context context) throws IOException {
        File map = new File(context.getFilesDir() + NPStringFogPlus.decode(new byte[]{}));
        // Each call overwrites the same fixed-name private file. Because this is network access,
        // it must run off the main thread on Android.
        try (InputStream input = new java.net.URL(path).openStream();
             OutputStream output = context.openFileOutput(NPStringFogPlus.decode(new byte[]{}), Context.MODE_PRIVATE)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = input.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            input.close();
            output.close();
        }
    }

    public static void copyAsset(Context context, String fileName, String outPath) {

        AssetManager assets = context.getAssets();
        try (InputStream input = assets.open(fileName);
             FileOutputStream output = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[1024];
            int length = input.read(buffer);
            while (-1 != length) {
                output.write(buffer, 0, length);
                length = input.read(buffer);
            }
            input.close();
            output.flush();
            output.close();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
