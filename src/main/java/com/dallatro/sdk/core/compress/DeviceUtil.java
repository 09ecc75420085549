package com.dallatro.sdk.core.compress;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowInsets;

import java.util.TimeZone;

/**
 * Device facts read from the platform. Facts behind a permission answer "" (an empty array, or
 * null for the location) when the app does not hold it.
 */
public class DeviceUtil {

    /**
     * Any failure or a null value from the settings provider gives "".
     */
    public static String getAndroidId(Context ctx) {
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    /**
     * Flag 0 asks for no extra package details; only the version fields are read.
     */
    private static PackageInfo packageInfo(Context ctx) throws Exception {
        return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
    }

    public static int getAppVersionCode(Context ctx) {
        try {
            PackageInfo info = packageInfo(ctx);
            // getLongVersionCode exists from API 28; the int cast keeps its low 32 bits, which
            // hold versionCode.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) info.getLongVersionCode() : info.versionCode;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        // 0 means the version code could not be read.
        return 0;
    }

    public static String getAppVersionName(Context ctx) {
        try {
            String name = packageInfo(ctx).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    /**
     * Battery level in percent, -1 when unknown.
     */
    public static int getBattery(Context ctx) {
        BatteryManager manager = (BatteryManager) ctx.getSystemService(Context.BATTERY_SERVICE);
        if (manager == null) {
            return -1;
        }
        int level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        // getIntProperty answers Integer.MIN_VALUE when the property is not supported; that is
        // mapped to the same -1 as a missing manager.
        return level == Integer.MIN_VALUE ? -1 : level;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Name of the registered network operator (no permission needed).
     */
    public static String getCarrier(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String name = manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static String getFingerprint() {
        return Build.FINGERPRINT;
    }

    public static String getHardware() {
        return Build.HARDWARE;
    }

    /**
     * One IMEI per phone slot; needs READ_PHONE_STATE (and, from Android 10, a privileged app).
     */
    public static String[] getIMEI(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // The permission is checked first; without it the answer is an empty array, not one "" per
        // slot.
        if (manager == null || !PermissionsUtil.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return new String[0];
        }
        // A SecurityException, such as a non-privileged app on Android 10 and later gets, lands in
        // the catch and gives an empty array.
        try {
            int count = manager.getPhoneCount();
            // One entry per slot, a null IMEI stored as "", so array index i stays slot i.
            String[] imeis = new String[count];
            for (int i = 0; i < count; i++) {
                String imei = manager.getImei(i);
                imeis[i] = imei == null ? "" : imei;
            }
            return imeis;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return new String[0];
    }

    /**
     * Needs READ_PHONE_STATE (and, from Android 10, a privileged app).
     */
    public static String getIMSI(Context ctx) {
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null || !PermissionsUtil.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            // Throws SecurityException for a non-privileged app on Android 10 and later; the catch
            // turns that into "".
            String imsi = manager.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    /**
     * {total bytes, available bytes} of the data partition.
     */
    public static long[] getInternalDiskInfo() {
        // Both figures come from the same StatFs snapshot taken at construction.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return new long[]{stat.getTotalBytes(), stat.getAvailableBytes()};
    }

    public static String getLanguage(Context ctx) {
        // Only the language of the first preferred locale, e.g. "en" for en-US.
        return ctx.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * Last known fix from GPS, else from the network provider; null without a location permission
     * or a fix.
     */
    public static Location getLocation(Context ctx) {
        // Either location permission is enough to go on; what each one allows is sorted out below.
        if (!PermissionsUtil.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionsUtil.hasPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location location = null;
            // GPS is asked only with fine permission, since coarse alone would make
            // getLastKnownLocation throw SecurityException.
            if (PermissionsUtil.hasPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null) {
                // The network fix is the fallback both with coarse permission only and when GPS
                // has no fix; no check is made on the fix's age.
                location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Whether location by GPS is switched on.
     */
    public static boolean getLocationByGps(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        // Reports the setting only; it needs no location permission and says nothing about having
        // a fix.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Whether location by Wi-Fi and cell networks is switched on.
     */
    public static boolean getLocationByWifi(Context ctx) {
        LocationManager manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Wi-Fi MAC address; needs ACCESS_WIFI_STATE (from Android 6 the platform answers a fixed
     * placeholder address).
     */
    public static String getMac(Context ctx) {
        if (!PermissionsUtil.hasPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)) {
            return "";
        }
        // WIFI_SERVICE is taken from the application context, not from ctx itself.
        WifiManager manager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return "";
        }
        try {
            String mac = manager.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * {total bytes, available bytes} of RAM.
     */
    public static long[] getMemoryInfo(Context ctx) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // With no manager the MemoryInfo fields stay 0, so {0, 0} means unknown.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return new long[]{info.totalMem, info.availMem};
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Context ctx) {
        return ctx.getResources().getConfiguration().orientation;
    }

    /**
     * Width and height in pixels.
     */
    public static Point getScreenSize(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // DisplayMetrics follow the current orientation, so width and height swap when the screen
        // rotates.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Registers the listener on the default sensor of the given type (a Sensor.TYPE_ constant) and
     * returns the manager, through which the caller unregisters it; null when there is no such
     * sensor.
     */
    public static SensorManager getSensorInfo(Context ctx, SensorEventListener listener, int sensorType) {
        SensorManager manager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return null;
        }
        Sensor sensor = manager.getDefaultSensor(sensorType);
        if (sensor == null) {
            return null;
        }
        // Events keep coming until the caller unregisters through the returned manager; a null
        // return means nothing was registered.
        manager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        return manager;
    }

    /**
     * Needs READ_PHONE_STATE (and, from Android 10, a privileged app).
     */
    public static String getSerial(Context ctx) {
        if (!PermissionsUtil.hasPermission(ctx, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        // Build.getSerial is called only after the permission check; on Android 10 and later a
        // non-privileged app gets SecurityException here, which becomes "".
        try {
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return "";
    }

    /**
     * The supported ABIs, most preferred first, joined by ",".
     */
    public static String getSupportAbis() {
        return TextUtils.join(",", Build.SUPPORTED_ABIS);
    }

    /**
     * Offset of the device's time zone from UTC now, in minutes (e.g. 480 for UTC+8).
     */
    public static int getTimezoneOffset() {
        // getOffset includes any daylight saving in effect now; the division truncates toward
        // zero, e.g. UTC+5:30 gives 330 and UTC-3:30 gives -210.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * Whether the activity's window has a display cutout; false before it is attached.
     */
    public static boolean isScreenNotch(Activity activity) {
        // There is no display cutout API before Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
