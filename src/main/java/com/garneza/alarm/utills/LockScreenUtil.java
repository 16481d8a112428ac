/*
 * Treats the device as locked when the keyguard restricts input, or otherwise when the screen is
 * not interactive, and logs the result.
 */
package com.garneza.alarm.utills;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class LockScreenUtil {

    public static boolean isDeviceLocked(Context context) {

        boolean isLocked = false;

        // First we check the locked state
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();

        if (inKeyguardRestrictedInputMode) {
            isLocked = true;
        } else {
            // otherwise a screen that is off counts as locked
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isInteractive exists from API 20; older releases fall back to isScreenOn.
            isLocked = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !powerManager.isInteractive() : !powerManager.isScreenOn();
        }
        Log.d("", String.format("Now device is %s.", isLocked ? "locked" : "unlocked"));
        return isLocked;
    }


}
