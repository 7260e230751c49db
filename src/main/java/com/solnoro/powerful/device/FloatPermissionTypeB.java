package com.solnoro.powerful.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Floating-window (overlay) permission on the device family that DeviceInfo.hasCommandOutputMatch()
 * detects (PermissionHelper's type B, asked on Android 6 and later too): checked as on type A, asked
 * for on the system's overlay-permission screen where there is one.
 */
public class FloatPermissionTypeB extends FloatPermissionTypeA {

    /** Opens the screen where the user grants the permission. */
    public static void applyPermission(Context context) {
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()))
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
