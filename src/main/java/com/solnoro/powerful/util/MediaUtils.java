/*
 * Static helpers for a media app: storage paths built from the external storage root and the
 * splash screen's app name, time formatting, reading text from a URL, string trimming, window
 * brightness, and collecting the device's videos. loadVideosByFolder is the main pipeline. It
 * walks MediaStore video rows and keeps those whose file exists. It names a category from the
 * parent folder, resolves a thumbnail through resolveThumbnail and queryMediaPath, and collects
 * EpisodeItem objects per category. The path fields are computed once at class initialization, so
 * they capture whatever SplashActivity.appName holds when MediaUtils is first used.
 */
package com.solnoro.powerful.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Patterns;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.solnoro.powerful.SplashActivity;
import com.solnoro.powerful.widget.local.model.EpisodeItem;
import com.jsbridge.AssetFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nplus.n.p.NPStringFogPlus;

public class MediaUtils {

    /**
     * Joined from the external storage root, a decoded separator and the app name, evaluated once
     * when the class initializes.
     */
    public static final String baseDir= Environment.getExternalStorageDirectory().getPath() +NPStringFogPlus.decode(new byte[]{})+ SplashActivity.appName;

    /**
     * Uses the same prefix as baseDir plus one more decoded segment, built on its own rather than
     * from baseDir.
     */
    public static final String thumbnailDir= Environment.getExternalStorageDirectory().getPath()
            +NPStringFogPlus.decode(new byte[]{})+ SplashActivity.appName +NPStringFogPlus.decode(new byte[]{});

    /**
     * Derived from baseDir at class load; being non-final, it can be reassigned later without
     * affecting tempDir.
     */
    public static String downloadDir= baseDir +NPStringFogPlus.decode(new byte[]{});
    public static String tempDir= baseDir +NPStringFogPlus.decode(new byte[]{});

    /**
     * Calendar.getInstance uses the device's default time zone, so the day returned (1-based) is
     * the local day of that instant.
     */
    public static int getDayOfMonth(Date currentDate ) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        return cal.get(Calendar.DATE);
    }

    /**
     * Splits a count of seconds into parts and gives each part of 9 or less a decoded prefix. For
     * 3725, second = 5, minute = 62 % 60 = 2, hour = 1. Hours do not wrap at 24, so 90000 gives
     * hour 25.
     */
    public static String formatSeconds(int time)
    {
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 3600;
        return ((hour<=9)? NPStringFogPlus.decode(new byte[]{})+hour:""+hour)
                +((minute<=9)? NPStringFogPlus.decode(new byte[]{})+minute:""+minute)
                +((second<=9)? NPStringFogPlus.decode(new byte[]{})+second:""+second);
    }

    /**
     * Takes milliseconds; the integer division drops the remainder, so 1999 ms counts as 1 second
     * and 3725000 ms gives hours "1", minutes "2", seconds "5" before padding.
     */
    public static String formatDuration(long duration){
        duration /= 1000;
        String hours = duration/3600 + "";
        String minutes = (duration % 3600)/60 + "";
        String seconds = duration % 3600 % 60 + "";

        // Only one-digit parts get the decoded prefix; an hours value of three or more digits
        // stays as it is.
        if ( hours.length() < 2 )
            hours = NPStringFogPlus.decode(new byte[]{}) + hours;
        if ( minutes.length() < 2 )
            minutes = NPStringFogPlus.decode(new byte[]{}) + minutes;
        if ( seconds.length() < 2 )
            seconds = NPStringFogPlus.decode(new byte[]{}) + seconds;
        String text = "";
        // Hours and minutes each enter the text only when they differ from a decoded comparison
        // value, each followed by a decoded separator; seconds are always appended last.
        if ( !hours.equals(NPStringFogPlus.decode(new byte[]{}))){
            text = hours+NPStringFogPlus.decode(new byte[]{});
        }

        if ( !minutes.equals(NPStringFogPlus.decode(new byte[]{}))){
            text+=minutes+NPStringFogPlus.decode(new byte[]{});
        }

        // When neither hours nor minutes was added, text starts from a decoded default before the
        // seconds are appended.
        if ( text == "" || text.equals(""))
            text = NPStringFogPlus.decode(new byte[]{});
        text += seconds;

        return text;
    }

    /**
     * Looks up the calling package through the application context; a NameNotFoundException leaves
     * the empty string, and a package that declares no versionName yields null.
     */
    public static String getAppVersion(Context context){
        String appInfo="";
        try{
            PackageManager manager = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            appInfo = packageInfo.versionName ;
        }catch (PackageManager.NameNotFoundException ex){

        }

        return appInfo;
    }

    /**
     * Starts from serverPath as the fallback and prefers an existing MediaStore thumbnail matched
     * by localThumbPath. Otherwise it asks MediaStore to create a micro thumbnail for the row's id
     * and queries again. The cursor must already sit on the video's row, since its id column is
     * read here.
     */
    public static String resolveThumbnail(Context context,Cursor cursor,String serverPath,String localThumbPath){
        String thumbUrl= serverPath;
        String thumbPath= queryMediaPath(context,localThumbPath);
        if (thumbPath == null || thumbPath.equals("")) {
            // lets the system generate the thumbnail, then looks it up again
            MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    cursor.getInt(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{}))),
                    MediaStore.Video.Thumbnails.MICRO_KIND,
                    null);
            // Second lookup after generation; if it still finds nothing, the serverPath fallback
            // is returned.
            String generatedPath = queryMediaPath(context, localThumbPath);

            if(generatedPath!=null && !generatedPath.equals("")){
                thumbUrl = generatedPath;
            }
        } else {
            thumbUrl = thumbPath;
        }
        return thumbUrl;
    }

    /**
     * Queries the external video thumbnails table with path appended to a decoded selection prefix
     * and no selection arguments, and reads one column of the first row. A null cursor or one with
     * no rows gives the empty string, and any non-null cursor is closed on both branches.
     */
    private static String queryMediaPath(Context context,String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{}, NPStringFogPlus.decode(new byte[]{}) + path, null,
                null);
        String thumbPath = "";
        if (cursor != null && cursor.moveToFirst()) {
            thumbPath = cursor.getString(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{})));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return thumbPath;
    }

    /**
     * Sets three request headers from decoded constants, connects, then reads the body line by
     * line in a decoded charset, adding "\n" after every line including the last. Any exception,
     * whether a malformed URL, a connection failure or an unknown charset, turns the whole result
     * into the empty string, so partial text is dropped. The call blocks, so on Android it must
     * run off the main thread.
     */
    public static String readUrlText(String urlStr){
        String result = "";
        try{
            java.net.URL url = new URL(urlStr);
            URLConnection urlConn = url.openConnection();
            urlConn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}),
                    NPStringFogPlus.decode(new byte[]{}));
            urlConn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}),
                    NPStringFogPlus.decode(new byte[]{}));
            urlConn.setRequestProperty(NPStringFogPlus.decode(new byte[]{}), NPStringFogPlus.decode(new byte[]{}));
            urlConn.connect();
            // try-with-resources closes the reader and the stream even when a read throws.
            try (InputStream stream = urlConn.getInputStream();
                 BufferedReader in = new BufferedReader(new InputStreamReader(
                    stream,NPStringFogPlus.decode(new byte[]{})))) {
                String strLine = "";
                while ((strLine = in.readLine()) != null) {
                    result += strLine+"\n";
                }
            }
        }catch (Exception ex){
            result = "";
        }

        return result;
    }

    /**
     * Returns the text after the first startStr and before the next endStr found from there. A
     * null, empty or absent startStr starts at 0, and a null, empty or absent endStr runs to the
     * end. For "a[b]c" with "[" and "]", startIndex 2 and endIndex 3 give "b". theTarget must not
     * be null.
     */
    public static String substringBetween(String theTarget,String startStr,String endStr){
        int startIndex;
        int endIndex;
        startIndex=0;
        endIndex=0;
        if (!(startStr == null || startStr.isEmpty())){
            int index = theTarget.indexOf(startStr);
            if (index > -1){
                startIndex = index + startStr.length();
            }
        }
        // The search starts at startIndex, so an endStr occurring before startStr is not used.
        endIndex = endStr == null ? -1 : theTarget.indexOf(endStr,startIndex);
        if (endIndex < 0 || endStr == null || endStr.isEmpty()) {
            endIndex = theTarget.length();
        }
        return theTarget.substring(startIndex, endIndex);
    }


    /**
     * Scales 0–255 onto the window's 0.0–1.0 screenBrightness, which affects only this window. -1
     * hands control back to the system setting, and any other value of 0 or less becomes 1. So 128
     * gives about 0.502 and 0 gives about 0.0039. context must be an Activity, or the cast throws
     * ClassCastException.
     */
    public static void setScreenBrightness(Context context,int brightness) {  //设置窗口亮度
        Activity activity = (Activity) context;
        Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float f;
        if (brightness == -1){
            f = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        else {
            if (brightness<=0) brightness =1;
            f = (brightness / 255.0F);
        }
        params.screenBrightness = f;
        window.setAttributes(params);
    }

    /**
     * Cuts at the first ASCII '(', then at a full-width '（', then at a space, then removes every
     * match of a decoded regular expression. Each cut applies only past index 0, so a leading '('
     * is kept. "Show Name (2)" becomes "Show Name " and then "Show". A null title throws.
     */
    public static String cleanTitle(String title){
        String _title = title;
        if(_title.indexOf('(') > 0){
            _title = _title.substring(0,_title.indexOf('('));
        }

        if(_title.indexOf('（') > 0 ){
            _title = _title.substring(0,_title.indexOf('（'));
        }

        if(_title.indexOf(' ') > 0){
            _title = _title.substring(0,_title.indexOf(' '));
        }
        _title = _title.replaceAll(NPStringFogPlus.decode(new byte[]{}),"");
        return _title;
    }

    // groups the device's videos by the name of their parent folder
    public static Map<String,List<EpisodeItem>> loadVideosByFolder(Context context){
        Cursor cursor = null;
        Map<String,List<EpisodeItem>> videos= new HashMap<String,List<EpisodeItem>>();

        // An exception anywhere in the query or loop, including a null cursor from query, is
        // printed, and the map built so far is still returned.
        try{
            // All columns and all rows, sorted by a decoded sort order.
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,null,null,NPStringFogPlus.decode(new byte[]{}));

            while (cursor.moveToNext()){
                String url = cursor.getString(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                // Rows for which AssetFiles.fileExists returns false are skipped entirely.
                if(AssetFiles.fileExists(url)){
                    // Category starts as a decoded default and becomes the parent folder's name,
                    // with one decoded folder name replaced by another. If there is no parent, the
                    // exception is caught and the default is kept.
                    String category=NPStringFogPlus.decode(new byte[]{});
                    try{
                        File parentDir= new File(url).getParentFile();
                        category= parentDir.getName();
                        if(category.equals(NPStringFogPlus.decode(new byte[]{}))){
                            category=NPStringFogPlus.decode(new byte[]{});
                        }
                    }catch (Exception ex){
                        ThrowableExtension.printStackTrace(ex);
                    }

                    int id= cursor.getInt(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    String title=cursor.getString(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    long duration = cursor.getLong(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    String mUri = cursor.getString(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{})));
                    // The cursor is still on this row here, which resolveThumbnail relies on when
                    // it reads the id column.
                    String thumbUrl= resolveThumbnail(context,cursor,url,mUri);

                    EpisodeItem episode= new EpisodeItem(id,url,category,title,displayName,size,dateAdded,duration,thumbUrl);
                    // The first video of a category creates and stores its list; later videos
                    // append to the existing list, and the put below stores that same list object
                    // again.
                    List<EpisodeItem> categoryVideos= videos.get(category);

                    if(episode==null || categoryVideos==null){
                        try{
                            categoryVideos= new ArrayList<EpisodeItem>();
                            categoryVideos.add(episode);
                            videos.put(category,categoryVideos);
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                        continue;
                    }
                    categoryVideos.add(episode);

                    videos.put(category,categoryVideos);

                }
            }
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return videos;
    }

    /**
     * Must match the whole string against Android's WEB_URL pattern; a null url throws.
     */
    public static boolean isWebUrl(String url){
        return Patterns.WEB_URL.matcher(url).matches();
    }

}
