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
import java.util.regex.Matcher;

import nplus.n.p.NPStringFogPlus;

public class MediaUtils {

    public static final String baseDir= Environment.getExternalStorageDirectory().getPath() +NPStringFogPlus.decode(new byte[]{})+ SplashActivity.appName;

    public static final String thumbnailDir= Environment.getExternalStorageDirectory().getPath()
            +NPStringFogPlus.decode(new byte[]{})+ SplashActivity.appName +NPStringFogPlus.decode(new byte[]{});

    public static String downloadDir= baseDir +NPStringFogPlus.decode(new byte[]{});
    public static String tempDir= baseDir +NPStringFogPlus.decode(new byte[]{});

    public static int getDayOfMonth(Date currentDate ) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        return cal.get(Calendar.DATE);
    }

    public static String formatSeconds(int time)
    {
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 3600;
        return ((hour<=9)? NPStringFogPlus.decode(new byte[]{})+hour:""+hour)
                +((minute<=9)? NPStringFogPlus.decode(new byte[]{})+minute:""+minute)
                +((second<=9)? NPStringFogPlus.decode(new byte[]{})+second:""+second);
    }

    public static String formatDuration(long duration){
        duration /= 1000;
        String hours = duration/3600 + "";
        String minutes = (duration % 3600)/60 + "";
        String seconds = duration % 3600 % 60 + "";

        if ( hours.length() < 2 )
            hours = NPStringFogPlus.decode(new byte[]{}) + hours;
        if ( minutes.length() < 2 )
            minutes = NPStringFogPlus.decode(new byte[]{}) + minutes;
        if ( seconds.length() < 2 )
            seconds = NPStringFogPlus.decode(new byte[]{}) + seconds;
        String duration2 = "";
        if ( !hours.equals(NPStringFogPlus.decode(new byte[]{}))){
            duration2 = hours+NPStringFogPlus.decode(new byte[]{});
        }

        if ( !minutes.equals(NPStringFogPlus.decode(new byte[]{}))){
            duration2+=minutes+NPStringFogPlus.decode(new byte[]{});
        }

        if ( duration2 == "" || duration2.equals(""))
            duration2 = NPStringFogPlus.decode(new byte[]{});
        duration2 += seconds;

        return duration2;
    }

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

    public static String resolveThumbnail(Context context,Cursor cursor,String serverPath,String localThumbPath){
        String thumbUrl= serverPath;
        String mThumbPath1= queryMediaPath(context,localThumbPath);
        if (mThumbPath1 == null || mThumbPath1.equals("")) {
            // lets the system generate the thumbnail, then looks it up again
            MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                    cursor.getInt(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{}))),
                    MediaStore.Video.Thumbnails.MICRO_KIND,
                    null);
            String mTempPath = queryMediaPath(context, localThumbPath);

            if(mTempPath!=null && !mTempPath.equals("")){
                thumbUrl = mTempPath;
            }
        } else {
            thumbUrl = mThumbPath1;
        }
        return thumbUrl;
    }

    private static String queryMediaPath(Context context,String path) {
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{}, NPStringFogPlus.decode(new byte[]{}) + path, null,
                null);
        String path1 = "";
        if (cursor != null && cursor.moveToFirst()) {
            path1 = cursor.getString(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{})));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return path1;
    }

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
        endIndex = endStr == null ? -1 : theTarget.indexOf(endStr,startIndex);
        if (endIndex < 0 || endStr == null || endStr.isEmpty()) {
            endIndex = theTarget.length();
        }
        return theTarget.substring(startIndex, endIndex);
    }


    public static void setScreenBrightness(Context context,int brightness) {  //设置窗口亮度
        Activity activity = (Activity) context;
        Window localWindow = activity.getWindow();
        WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
        float f;
        if (brightness == -1){
            f = -1.0F;
        }
        else {
            if (brightness<=0) brightness =1;
            f = (brightness / 255.0F);
        }
        localLayoutParams.screenBrightness = f;
        localWindow.setAttributes(localLayoutParams);
    }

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

        try{
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    null,null,null,NPStringFogPlus.decode(new byte[]{}));

            while (cursor.moveToNext()){
                String url = cursor.getString(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                if(AssetFiles.fileExists(url)){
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
                    long add_date = cursor.getLong(cursor.getColumnIndexOrThrow(NPStringFogPlus.decode(new byte[]{})));
                    String mUri = cursor.getString(cursor.getColumnIndex(NPStringFogPlus.decode(new byte[]{})));
                    String thumbUrl= resolveThumbnail(context,cursor,url,mUri);

                    EpisodeItem mv= new EpisodeItem(id,url,category,title,displayName,size,add_date,duration,thumbUrl);
                    List<EpisodeItem> categoryVideos= new ArrayList<EpisodeItem>();

                    categoryVideos= videos.get(category);
                    if(mv==null || categoryVideos==null){
                        try{
                            categoryVideos= new ArrayList<EpisodeItem>();
                            categoryVideos.add(mv);
                            videos.put(category,categoryVideos);
                        }catch (Exception ex){
                            ThrowableExtension.printStackTrace(ex);
                        }
                        continue;
                    }
                    categoryVideos.add(mv);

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

    public static boolean isWebUrl(String url){
        Matcher m=Patterns.WEB_URL.matcher(url);
        return m.matches();
    }

}
