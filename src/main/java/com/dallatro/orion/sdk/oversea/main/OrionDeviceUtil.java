package com.dallatro.orion.sdk.oversea.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;

import com.dallatro.sdk.core.compress.DeviceUtil;
import com.dallatro.sdk.core.compress.NetUtil;

import java.util.Map;

/**
 * Static facade for device, app, network and location queries. Most methods pass their arguments
 * unchanged to DeviceUtil or NetUtil and return the result as is. The GAID and IP lookups instead
 * go through the object returned by OrionCore.getInstance(). networkConnected is the only method
 * that combines other methods of this class rather than forwarding a single call.
 */
public class OrionDeviceUtil {
    /**
     * 获取Android id
     */
    public static String getAndroidId(Context context) {
        // Null or invalid contexts are not checked here, so their handling is whatever DeviceUtil
        // does; the same holds for every plain forwarding method below.
        return DeviceUtil.getAndroidId(context);
    }

    /**
     * 获取APP包名
     */
    public static String getAppPackageName(Context context) {
        return DeviceUtil.getAppPackageName(context);
    }

    /**
     * 获取APP Version Code
     */
    public static int getAppVersionCode(Context context) {
        return DeviceUtil.getAppVersionCode(context);
    }

    /**
     * 获取APP Version Name
     */
    public static String getAppVersionName(Context context) {
        return DeviceUtil.getAppVersionName(context);
    }

    /**
     * 获取系统电量
     */
    public static int getBattery(Context context) {
        return DeviceUtil.getBattery(context);
    }

    /**
     * 硬件板名称(Motherboard)
     */
    public static String getBoard() {
        return DeviceUtil.getBoard();
    }

    /**
     * 获取手机品牌
     */
    public static String getBrand() {
        return DeviceUtil.getBrand();
    }

    /**
     * 获取运营商
     */
    public static String getCarrier(Context context) {
        return DeviceUtil.getCarrier(context);
    }

    /**
     * The cell information comes back as a map built by NetUtil and is returned without changes.
     */
    public static Map<String, Object> getCellInfo(Context context) {
        return NetUtil.getCellInfo(context);
    }

    /**
     * 获取设备参数
     */
    public static String getDevice() {
        return DeviceUtil.getDevice();
    }

    /**
     * 获取操作系统显示的 ID
     */
    public static String getDisplay() {
        return DeviceUtil.getDisplay();
    }

    public static String getFingerprint() {
        return DeviceUtil.getFingerprint();
    }

    /**
     * GAId
     */
    public static String getGAID(Context context) {
        // A null context returns null before the thread check, so even a main-thread call with
        // null does not throw.
        if (context == null) {
            return null;
        }
        // Callers must run this on a background thread, because a main-thread call throws
        // IllegalStateException instead of returning.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getGAID() 不能在主线程调用");
        }
        return OrionCore.getInstance().getGAID(context);
    }

    /**
     * 开发板名称
     */
    public static String getHardware() {
        return DeviceUtil.getHardware();
    }

    /**
     * 获取设备唯一标识
     */
    public static String[] getIMEI(Context context) {
        return DeviceUtil.getIMEI(context);
    }

    /**
     * 获取Sim卡识别码
     */
    public static String getIMSI(Context context) {
        return DeviceUtil.getIMSI(context);
    }

    /**
     * 获取IP地址
     */
    public static String getIP(Context context) {
        // The context argument is not used; the address comes from the OrionCore instance.
        return OrionCore.getInstance().getIP();
    }

    /**
     * 获取本地磁盘信息
     */
    public static long[] getInternalDiskInfo() {
        return DeviceUtil.getInternalDiskInfo();
    }

    /**
     * 获取当前语言
     */
    public static String getLanguage(Context context) {
        return DeviceUtil.getLanguage(context);
    }

    public static Location getLocation(Context context) {
        return DeviceUtil.getLocation(context);
    }

    /**
     * 获取GPS位置
     */
    public static boolean getLocationByGps(Context context) {
        return DeviceUtil.getLocationByGps(context);
    }

    /**
     * 获取Wifi位置
     */
    public static boolean getLocationByWifi(Context context) {
        return DeviceUtil.getLocationByWifi(context);
    }

    /**
     * 获取Mac地址
     */
    public static String getMac(Context context) {
        return DeviceUtil.getMac(context);
    }

    /**
     * 获取生产厂商
     */
    public static String getManufacturer() {
        return DeviceUtil.getManufacturer();
    }

    /**
     * 获取内存信息
     */
    public static long[] getMemoryInfo(Context context) {
        return DeviceUtil.getMemoryInfo(context);
    }

    /**
     * 获取手机型号
     */
    public static String getModel() {
        return DeviceUtil.getModel();
    }

    /**
     * 获取网络类型
     */
    public static int getNetworkType(Context context) {
        return NetUtil.getNetworkType(context);
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        return DeviceUtil.getOsVersion();
    }

    /**
     * 整个产品的名称
     */
    public static String getProduct() {
        return DeviceUtil.getProduct();
    }

    /**
     * 获取屏幕方向
     */
    public static int getScreenOrientation(Context context) {
        return DeviceUtil.getScreenOrientation(context);
    }

    /**
     * 获取屏幕大小；
     */
    public static Point getScreenSize(Context context) {
        return DeviceUtil.getScreenSize(context);
    }

    /**
     * The listener and sensor type go straight to DeviceUtil, and the SensorManager it returns is
     * handed back to the caller.
     */
    public static SensorManager getSensorInfo(
            Context context, SensorEventListener listener, int sensorType) {
        return DeviceUtil.getSensorInfo(context, listener, sensorType);
    }

    public static String getSerial(Context context) {
        return DeviceUtil.getSerial(context);
    }

    public static String getSupportAbis() {
        return DeviceUtil.getSupportAbis();
    }

    /**
     * 时区
     */
    public static int getTimezoneOffset() {
        return DeviceUtil.getTimezoneOffset();
    }

    /**
     * 获取Wifi 信号强度
     */
    public static int getWifiSignalLevel(Context context) {
        return NetUtil.getWifiSignalLevel(context);
    }

    /**
     * 检查刘海屏
     */
    public static boolean isScreenNotch(Activity activity) {
        return DeviceUtil.isScreenNotch(activity);
    }

    /**
     * Asks NetUtil about a cellular connection only; Wi-Fi is checked separately by wifiConnected.
     */
    public static boolean mobileConnected(Context context) {
        return NetUtil.isCellularConnected(context);
    }

    public static boolean networkConnected(Context context) {
        // Wi-Fi is checked first, and the cellular check runs only when Wi-Fi reports false
        // because of short-circuit evaluation.
        return wifiConnected(context) || mobileConnected(context);
    }

    public static boolean wifiConnected(Context context) {
        return NetUtil.isWifiConnected(context);
    }
}
