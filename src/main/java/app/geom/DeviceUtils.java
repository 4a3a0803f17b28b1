/*
 * Device helpers: nowNanos gives wall-clock time in nanosecond units at millisecond resolution.
 * hasTouchScreen treats matched platforms and releases starting with 1. as touch-capable, and
 * otherwise asks PackageManager for a touchscreen or faketouch feature.
 */
package app.geom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class DeviceUtils {
    public static long nowNanos() {
        return System.currentTimeMillis() * 1000 * 1000;
    }
    
    public static boolean hasTouchScreen(Context context) {
        boolean isBlackBerry = System.getProperty("os.name").equals("qnx") || Build.MODEL.contains("BlackBerry");
        if (!isBlackBerry && !Build.VERSION.RELEASE.startsWith("1.")) {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) || packageManager.hasSystemFeature("android.hardware.faketouch");
        }
        
        return true;
    }
}
