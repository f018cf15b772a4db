/*
 * Vibrates the device for the given number of milliseconds through the system vibrator service,
 * and prints and ignores any error.
 */
package com.lvrenyang.nzutils;

import android.content.Context;
import android.os.Vibrator;

public class NZVibratorUtils {
    //震动milliseconds毫秒
    public static void Vibrate(Context context, int milliseconds) {
        try {
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        }
        catch (Throwable tr)
        {
            tr.printStackTrace();
        }
    }
}
