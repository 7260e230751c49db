/*
 * Activity that shows a crash trace passed in its launch intent. It copies the trace to the
 * clipboard, displays it in an alert dialog, and ends the whole process once that dialog is
 * dismissed.
 */
package com.solnoro.powerful.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.tvv.tw.R;

import nplus.n.p.NPStringFogPlus;

public class CrashDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ez_crash);

        String trace = getIntent().getStringExtra(NPStringFogPlus.decode(new byte[]{}));

        ClipboardManager clipboardManager = (ClipboardManager) getApplicationContext().getSystemService(NPStringFogPlus.decode(new byte[]{}));
        ClipData clipData = ClipData.newPlainText(NPStringFogPlus.decode(new byte[]{}), trace);
        clipboardManager.setPrimaryClip(clipData);

        AlertDialog.Builder builder = new AlertDialog.Builder(CrashDialog.this);
        builder.setIcon(R.drawable.logo);
        builder.setTitle(NPStringFogPlus.decode(new byte[]{}))
                .setMessage(NPStringFogPlus.decode(new byte[]{}) + trace.toString());
        // With a null listener the button only dismisses the dialog, which then triggers the
        // dismiss listener below.
        builder.setPositiveButton(NPStringFogPlus.decode(new byte[]{}), null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal, by button or back key, kills this process and then calls
                // System.exit with status 10.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
        builder.show();
    }
}
