package io.belvofen.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

abstract class DisplayUtils {

    public static float dpToPx(View v, float dp) {
        return dp * v.getResources().getDisplayMetrics().density;
    }

    public static int dpToPxRounded(View v, int dp) {
        // Adding 0.5 before truncating rounds half up for non-negative values, e.g. 31.5 becomes
        // 32.
        return (int) (dpToPx(v,dp) + 0.5f);
    }

    /**
     * Returns a WindowManager instance for a given context.
     * @param context specific context
     * @return WindowManager instance if available or null
     */
    public static WindowManager getWindowManager(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Falls back to the Activity's own WindowManager when the system service lookup returns
        // null.
        if (manager == null && context instanceof Activity) {
            manager = ((Activity)context).getWindowManager();
        }
        return manager;
    }

    /**
     * Returns the screen's diagonal.
     * @param windowManager the WindowManager
     * @return diagonal of the window's available drawable area in inches or Double.NaN if no WindowManager is given
     */
    public static double getScreenDiagonal(WindowManager windowManager) {
        //see if we got one at all
        if (windowManager == null) {
            return Double.NaN;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dpi give inches, e.g. 1080 px at 420 dpi is about 2.57 in wide.
        double x = metrics.widthPixels / metrics.xdpi;
        double y = metrics.heightPixels / metrics.ydpi;
        return Math.sqrt(Math.pow(x,2) + Math.pow(y,2));
    }
}
