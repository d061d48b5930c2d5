/*
 * Static resource and device helpers built on a context that init() stores once. Most getters read
 * the stored Resources, package name or context, so init() has to run before them or they fail
 * with a NullPointerException. Two helpers convert dp to pixels, one rounding and one truncating.
 * Others read manifest meta-data, make random UUIDs and dim an activity's window.
 */
package com.selrara.yrouter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.UUID;

public class ResourcesManager {
    private static Context sAppContext;
    private static Resources sRes = null;
    private static String mDeviceId = null;
    private static String sPackageName = null;
    /**
     * Read from the system resources once, when the class loads, and independent of init().
     */
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context) {
        // The context is stored as given; if it is an Activity, this static field keeps it
        // referenced.
        sAppContext = context;
        sRes = context.getResources();
        sPackageName = context.getPackageName();
    }


    public static Context getAppContext() {

        return sAppContext;
    }

    public static Drawable getDrawable(int resId) {
        return sRes.getDrawable(resId);
    }

    public static int getColor(int resId) {
        return sRes.getColor(resId);
    }

    public static CharSequence getText(int resId) {
        return sRes.getText(resId);
    }

    public static String getString(int resId) {
        return sRes.getString(resId);
    }

    public static String[] getArrayString(int resId) {
        return sRes.getStringArray(resId);
    }


    public static String getString(int id, Object... formatArgs) {
        return sRes.getString(id, formatArgs);
    }

    public static int getDrawableId(String name) {
        // Looks up a drawable by name in this app's package; Resources.getIdentifier returns 0
        // when no such drawable exists.
        return sRes.getIdentifier(name, "drawable", sPackageName);
    }

    @SuppressWarnings("deprecation")
    public static Point getScreenSize() {
        Point screenSize = new Point();
        Display display = ((WindowManager) sAppContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Before Ice Cream Sandwich the deprecated width and height getters are used; later
        // versions fill the Point through getSize.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        } else {
            display.getSize(screenSize);
        }
        return screenSize;
    }

    /**
     * Uses when we need to set a drawable to button or canvas;
     * If we use setBounds(int, int, int, int) in button or canvas, we can use this method to get the original image size;
     *
     * @param resId
     * @return
     */
    public static Drawable getNoBoundsDrawable(int resId) {
        Drawable drawable = getDrawable(resId);
        if (drawable != null) {
            int width = drawable.getMinimumWidth();
            int height = drawable.getMinimumHeight();
            // Setting bounds to the drawable's minimum size lets code that draws by bounds show it
            // at its own size.
            drawable.setBounds(0, 0, width, height);
        }
        return drawable;
    }

    public static int dipToPixel(float dipValue) {
        // Adding 0.5 rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28
        // pixels.
        return (int) (dipValue * DENSITY + 0.5f);
    }

    public static boolean isHardwareAccelerated(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Looked up by reflection. Any failure in the lookup or call gives false, as do
                // versions before Honeycomb.
                Method method = Canvas.class.getDeclaredMethod("isHardwareAccelerated");
                return (Boolean) method.invoke(canvas);
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    public static int getDimensionPixelSize(int id) {
        return sRes.getDimensionPixelSize(id);
    }

    public static int dp2px(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // Unlike dipToPixel this truncates: at density 2.75, 10 dp gives 27.5 and returns 27.
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return (int) scale;
    }

    /**
     * Get application key from manifest.xml file
     *
     * @return string from manifest key
     */
    public static String getApkYJPAgentKey() {
        PackageManager packageManager = getAppContext().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // Gives an empty string when the app has no meta-data or the package is not found.
            // Gives null when meta-data exists but lacks this key, since Bundle.getString returns
            // null for a missing key.
            return applicationInfo.metaData != null ? applicationInfo.metaData.getString("YJPAGENT_KEY") : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Get UUID
     *
     * @return
     */
    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Exact float comparison: only 1 clears the dim flag, so any other value, 0.99 included,
        // dims what lies behind the window.
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }
}
