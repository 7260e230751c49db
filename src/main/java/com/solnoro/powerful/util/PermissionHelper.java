/*
 * Decides whether the app may draw overlay windows and, if it may not, starts a request for that
 * permission. checkOverlayPermission is the entry point: it runs a check chosen from DeviceInfo
 * traits (below Android M) or a fallback check, and on a false result runs the matching request
 * routine. Each request routine goes through requestWithCallback, which answers granted at once on
 * the caller's thread, so the vendor-specific applyPermission or the overlay settings screen is
 * opened right away. The FloatPermissionType classes do the actual per-vendor checks and requests.
 */
package com.solnoro.powerful.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.solnoro.powerful.device.DeviceInfo;
import com.solnoro.powerful.device.FloatPermissionTypeA;
import com.solnoro.powerful.device.FloatPermissionTypeB;
import com.solnoro.powerful.device.FloatPermissionTypeC;
import com.solnoro.powerful.device.FloatPermissionTypeD;
import com.solnoro.powerful.device.FloatPermissionTypeE;

import java.lang.reflect.Method;

import nplus.n.p.NPStringFogPlus;

public class PermissionHelper {

    /**
     * volatile together with the double check inside the lock in getInstance makes threads share
     * one instance.
     */
    private static volatile PermissionHelper instance;

    public static PermissionHelper getInstance() {
        if (instance == null) {
            synchronized (PermissionHelper.class) {
                if (instance == null) {
                    instance = new PermissionHelper();
                }
            }
        }
        return instance;
    }

    private boolean defaultResult = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * Receives the outcome of requestWithCallback; each shown implementation applies the
     * permission on true and logs on false.
     */
    private interface PermissionCallback {
        void onResult(boolean granted);
    }

    /**
     * Passes a decoded permission string to the three-argument overload.
     */
    private void requestWithCallback(Context context, PermissionCallback callback) {
        requestWithCallback(context, NPStringFogPlus.decode(new byte[] {}), callback);
    }

    // Always reports the permission request as confirmed
    private void requestWithCallback(Context context, String permission, PermissionCallback callback) {
        callback.onResult(true);
    }

    /**
     * Reads a static String field of Settings by reflection and uses its value as the intent
     * action; the data URI is a decoded prefix plus this app's package name. A missing field
     * throws NoSuchFieldException to the caller.
     */
    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        Intent intent = new Intent(Settings.class.getDeclaredField(NPStringFogPlus.decode(new byte[] {}))
                .get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(NPStringFogPlus.decode(new byte[] {}
) + context.getPackageName()));
        context.startActivity(intent);
    }


    /**
     * Below M the DeviceInfo tests run in a fixed order and the first match wins, e.g. a device
     * passing both hasCommandOutput and isManufacturerMatch uses type C; on M and above, or with
     * no match, the fallback decides.
     */
    private boolean checkOverlayByRom(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DeviceInfo.hasCommandOutput()) {
                return checkOverlayTypeC(context);
            } else if (DeviceInfo.hasCommandOutputMatch()) {
                return checkOverlayTypeB(context);
            } else if (DeviceInfo.isManufacturerMatch()) {
                return checkOverlayTypeA(context);
            } else if (DeviceInfo.isKnownVendor()) {
                return checkOverlayTypeE(context);
            } else if (DeviceInfo.isOtherVendor()) {
                return checkOverlayTypeD(context);
            }
        }
        return checkOverlayFallback(context);
    }

    /**
     * The five type methods each delegate to the static check of the matching FloatPermissionType
     * class.
     */
    private boolean checkOverlayTypeA(Context context) {
        return FloatPermissionTypeA.checkPermission(context);
    }

    private boolean checkOverlayTypeC(Context context) {
        return FloatPermissionTypeC.checkPermission(context);
    }

    private boolean checkOverlayTypeB(Context context) {
        return FloatPermissionTypeB.checkPermission(context);
    }

    private boolean checkOverlayTypeE(Context context) {
        return FloatPermissionTypeE.checkPermission(context);
    }

    private boolean checkOverlayTypeD(Context context) {
        return FloatPermissionTypeD.checkPermission(context);
    }

// Fallback: on API 23+ asks Settings through reflection, otherwise assumes granted
    private boolean checkOverlayFallback(Context context) {
        // Devices matching this test use type B whatever the API level.
        if (DeviceInfo.hasCommandOutputMatch()) {
            return checkOverlayTypeB(context);
        }
        // Starts as true, so below M the result is always granted, and on M and above a reflection
        // failure is logged and also reported as granted.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Method canDrawOverlays = Settings.class.getDeclaredMethod(
                        NPStringFogPlus.decode(new byte[] {}),
                        Context.class);
                // The static method is invoked with a null receiver, and its result is cast to
                // Boolean.
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                Log.e(NPStringFogPlus.decode(new byte[] {}), Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Mirrors the check order, but a pre-M device matching no test requests nothing, while M and
     * above always go to the fallback.
     */
    private void requestOverlayByRom(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (DeviceInfo.hasCommandOutput()) {
                requestOverlayTypeC(context);
            } else if (DeviceInfo.hasCommandOutputMatch()) {
                requestOverlayTypeB(context);
            } else if (DeviceInfo.isManufacturerMatch()) {
                requestOverlayTypeA(context);
            } else if (DeviceInfo.isKnownVendor()) {
                requestOverlayTypeE(context);
            } else if (DeviceInfo.isOtherVendor()) {
                requestOverlayTypeD(context);
            }
        } else {
            requestOverlayFallback(context);
        }
    }

    /**
     * Because requestWithCallback always answers true, applyPermission runs at once and the
     * logging branch is not reached; the other four type methods work the same way.
     */
    private void requestOverlayTypeE(Context context) {
        requestWithCallback(context, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatPermissionTypeE.applyPermission(context);
                } else {
                    Log.e(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                }
            }
        });
    }

    private void requestOverlayTypeA(Context context) {
        requestWithCallback(context, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatPermissionTypeA.applyPermission(context);
                } else {
                    Log.e(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                }
            }
        });
    }

    private void requestOverlayTypeB(Context context) {
        requestWithCallback(context, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatPermissionTypeB.applyPermission(context);
                } else {
                    Log.e(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                }
            }
        });
    }

    private void requestOverlayTypeC(Context context) {
        requestWithCallback(context, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatPermissionTypeC.applyPermission(context);
                } else {
                    Log.e(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                }
            }
        });
    }

    private void requestOverlayTypeD(Context context) {
        requestWithCallback(context, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    FloatPermissionTypeD.applyPermission(context);
                } else {
                    Log.e(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                }
            }
        });
    }

    /**
     * Matching devices use type B; otherwise on M and above the overlay settings screen is opened,
     * with any reflection or start failure logged; below M nothing happens.
     */
    private void requestOverlayFallback(Context context) {
        if (DeviceInfo.hasCommandOutputMatch()) {
            requestOverlayTypeB(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestWithCallback(context, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        try {
                            openOverlaySettings(context);
                        } catch (Exception e) {
                            Log.e(NPStringFogPlus.decode(new byte[] {}), Log.getStackTraceString(e));
                        }
                    } else {
                        Log.d(NPStringFogPlus.decode(new byte[] {}), NPStringFogPlus.decode(new byte[] {}));
                    }
                }
            });
        }
    }

    /**
     * On false the request is started and false is returned immediately without waiting, so a
     * later call is needed to see whether the permission was granted.
     */
    public boolean checkOverlayPermission(Context context) {
        if (checkOverlayByRom(context)) {
            return true;
        } else {
            requestOverlayByRom(context);
            return false;
        }
    }

}
