/*
 * Reads display sizes from Unity's current activity to derive values for UI layout. GetDensity
 * turns the screen width in dp into a UI density value. getSysUIHeight returns how many pixels of
 * the real display height fall outside the usable height that getMetrics reports. It returns 0
 * when the API level gives no way to read the real size, or when reading it fails.
 */
package jp.co.jalmevik.android.plugin;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

public class UILayoutParams {

    public static double GetDensity()
    {

        final DisplayMetrics metrics =
                UnityPlayer.currentActivity.getResources().getDisplayMetrics();

        // width in dp, capped at 720; density = 160 * 320 / width, capped at 160
        final int maxSizeThreshold = 720;
        float deviceSize = metrics.widthPixels / metrics.density;
        if( deviceSize > maxSizeThreshold ) deviceSize = maxSizeThreshold;
        // For example, 1080 px at density 3 gives 360 dp and floor(51200 / 360) = 142. A width of
        // 320 dp or less gives 160 or more, which is clamped to 160.
        double scaleUIDensity = Math.floor(160 * 320 / deviceSize);
        if( scaleUIDensity > 160.0 ) scaleUIDensity = 160.0;

        return scaleUIDensity;

    }

    public static double getSysUIHeight() {

            Activity activity     = UnityPlayer.currentActivity;
            Display display      = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // The usable height can be less than the physical height. The branches below subtract
            // it from the real height, for example 1920 - 1794 = 126.
            final int nonSysUIHeight = dm.heightPixels;

            double height = 0;
            Point displaySize = new Point(0, 0);
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                // SDK Level = 21 は、Lollipop
                display.getRealSize(displaySize);
                height = displaySize.y - nonSysUIHeight;

            } else if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // JellyBean MR1(API17)以上からgetRealSizeを使える
                display.getRealSize(displaySize);
                height = displaySize.y - nonSysUIHeight;

            } else if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                // API13以上ではgetRawHeight/Widthを使う
                try {
                    // getRawWidth and getRawHeight are looked up and invoked by reflection. If the
                    // lookup or the call fails, the catch sets height to 0.
                    Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                    Method mGetRawHeight = Display.class.getMethod("getRawHeight");

                    Integer realWidth  = (Integer) mGetRawWidth.invoke(display);
                    Integer realHeight = (Integer) mGetRawHeight.invoke(display);
                    displaySize.set(realWidth.intValue(), realHeight.intValue());

                    height = realHeight - nonSysUIHeight;

                } catch (Exception ignored) {
                    height =0;
                }

            } else {
                // Below API 13 no real size is read, so 0 is reported.
                height =0;
            }
            return  height;
        }

}
