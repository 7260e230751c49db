/*
 * Opens SplashActivity when a broadcast arrives whose action equals the decoded string and a
 * boolean read from private shared preferences is true; the flag defaults to false, so nothing
 * launches until it has been stored.
 */
package com.solnoro.powerful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nplus.n.p.NPStringFogPlus;

public class AutoStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(NPStringFogPlus.decode(new byte[]{}))) {
            boolean shouldLaunch = context.getSharedPreferences(NPStringFogPlus.decode(new byte[]{}), Context.MODE_PRIVATE).getBoolean(NPStringFogPlus.decode(new byte[]{}), false);
            if (shouldLaunch) {
                // 启动自己的程序
                Intent launchIntent = new Intent(context, SplashActivity.class);
                // A receiver's context has no activity task, so startActivity needs the new-task
                // flag here.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

            }
        }
    }
}
