/*
 * Reads the device's network state through Android system services: the serving cell's identity
 * and signal, the cellular radio type, whether the active network is Wi-Fi or cellular, and a
 * Wi-Fi signal bucket. Every method is static and stateless and takes a Context. Instead of
 * throwing, each answers with null, 0, -1 or false when the context, service, permission or
 * platform data is missing, and exceptions go to ErrorLogger. Each method branches on
 * Build.VERSION.SDK_INT, using the older NetworkInfo or integer cell getters below a cutoff and
 * the capability or string getters above it. getCellInfo relies on PermissionsUtil for its
 * location check.
 */
package com.dallatro.sdk.core.compress;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtil {
    /**
     * Returns a map with the keys cellId, mcc, mnc, lac and signal (in dBm) for the first cell
     * from getAllCellInfo. It returns null when the context, the telephony service, the location
     * permission or the cell list is missing. Callers must handle three shapes: null, a map with
     * only some keys (CDMA gives just cellId and signal), and an empty map when the first cell's
     * type is not matched.
     */
    public static Map<String, Object> getCellInfo(Context ctx) {
        if (ctx == null) {
            return null;
        }
        TelephonyManager manager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == manager) {
            return null;
        }
        // Stays null until the cell list is known to be non-empty, so an exception thrown before
        // that point returns null, while one thrown later returns the partly filled map.
        Map<String, Object> map = null;
        try {
            int version = Build.VERSION.SDK_INT;
            // From Android 10 the check asks for ACCESS_FINE_LOCATION; below that
            // ACCESS_COARSE_LOCATION is enough.
            if (!PermissionsUtil.hasPermission(ctx, version >= Build.VERSION_CODES.Q
                    ? android.Manifest.permission.ACCESS_FINE_LOCATION : android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return null;
            }

            List<CellInfo> cellInfos = manager.getAllCellInfo();

            if (cellInfos == null || cellInfos.size() == 0) {
                return null;
            }

            map = new HashMap<>();

            // Only the first reported cell is examined.
            for (CellInfo cellInfo : cellInfos) {
                if (cellInfo instanceof CellInfoGsm) {
                    CellInfoGsm gsm = (CellInfoGsm) cellInfo;
                    CellIdentityGsm cellIdentityGsm = gsm.getCellIdentity();
                    CellSignalStrengthGsm cellSignalStrengthGsm = gsm.getCellSignalStrength();
                    map.put("cellId", cellIdentityGsm.getCid());
                    // From Android 9 the codes are read as strings. Below that the int getters go
                    // through String.valueOf, so a code written with a leading zero such as 05
                    // becomes "5".
                    if (version >= Build.VERSION_CODES.P) {
                        map.put("mcc", cellIdentityGsm.getMccString());
                        map.put("mnc", cellIdentityGsm.getMncString());
                    } else {
                        map.put("mcc", String.valueOf(cellIdentityGsm.getMcc()));
                        map.put("mnc", String.valueOf(cellIdentityGsm.getMnc()));
                    }
                    map.put("lac", String.valueOf(cellIdentityGsm.getLac()));
                    map.put("signal", cellSignalStrengthGsm.getDbm());
                    break;
                } else if (cellInfo instanceof CellInfoCdma) {
                    CellInfoCdma cdma = (CellInfoCdma) cellInfo;
                    CellSignalStrengthCdma cellSignalStrengthCdma = cdma.getCellSignalStrength();
                    CellIdentityCdma cellIdentityCdma = cdma.getCellIdentity();
                    map.put("cellId", cellIdentityCdma.getBasestationId());
                    map.put("signal", cellSignalStrengthCdma.getDbm());
                    break;
                } else if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cellInfo;
                    CellSignalStrengthLte cellSignalStrengthLte = lte.getCellSignalStrength();
                    CellIdentityLte cellIdentityLte = lte.getCellIdentity();
                    map.put("cellId", cellIdentityLte.getCi());
                    if (version >= Build.VERSION_CODES.P) {
                        map.put("mcc", cellIdentityLte.getMccString());
                        map.put("mnc", cellIdentityLte.getMncString());
                    } else {
                        map.put("mcc", String.valueOf(cellIdentityLte.getMcc()));
                        map.put("mnc", String.valueOf(cellIdentityLte.getMnc()));
                    }
                    // For LTE the tracking area code is stored under the lac key, as it is for NR
                    // below, so callers read both kinds of area code from one key.
                    map.put("lac", String.valueOf(cellIdentityLte.getTac()));
                    map.put("signal", cellSignalStrengthLte.getDbm());
                    break;
                } else if (cellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdma = (CellInfoWcdma) cellInfo;
                    CellSignalStrengthWcdma cellSignalStrengthWcdma = wcdma.getCellSignalStrength();
                    CellIdentityWcdma cellIdentityWcdma = wcdma.getCellIdentity();
                    map.put("cellId", cellIdentityWcdma.getCid());
                    if (version >= Build.VERSION_CODES.P) {
                        // Unlike the GSM and LTE branches, String.valueOf here turns a null code
                        // into the text "null" instead of storing null.
                        map.put("mcc", String.valueOf(cellIdentityWcdma.getMccString()));
                        map.put("mnc", String.valueOf(cellIdentityWcdma.getMncString()));
                    } else {
                        map.put("mcc", String.valueOf(cellIdentityWcdma.getMcc()));
                        map.put("mnc", String.valueOf(cellIdentityWcdma.getMnc()));
                    }
                    map.put("lac", String.valueOf(cellIdentityWcdma.getLac()));
                    map.put("signal", cellSignalStrengthWcdma.getDbm());
                    break;
                } else {
                    // TD-SCDMA and NR cells are only handled from Android 10 on; on older releases
                    // an unmatched first cell ends the loop and the empty map is returned.
                    if (version < Build.VERSION_CODES.Q) {
                        break;
                    } else {
                        if (cellInfo instanceof CellInfoTdscdma) {
                            CellInfoTdscdma tdscdma = (CellInfoTdscdma) cellInfo;
                            CellSignalStrengthTdscdma cellSignalStrengthTdscdma = tdscdma.getCellSignalStrength();
                            CellIdentityTdscdma cellIdentityTdscdma = tdscdma.getCellIdentity();
                            map.put("cellId", cellIdentityTdscdma.getCid());
                            map.put("mcc", String.valueOf(cellIdentityTdscdma.getMccString()));
                            map.put("mnc", String.valueOf(cellIdentityTdscdma.getMncString()));
                            map.put("lac", String.valueOf(cellIdentityTdscdma.getLac()));
                            map.put("signal", cellSignalStrengthTdscdma.getDbm());
                            break;
                        } else if (cellInfo instanceof CellInfoNr) {
                            CellInfoNr nr = (CellInfoNr) cellInfo;
                            // The casts are needed because CellInfoNr declares its getters with
                            // the base CellSignalStrength and CellIdentity types.
                            CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) nr.getCellSignalStrength();
                            CellIdentityNr cellIdentityNr = (CellIdentityNr) nr.getCellIdentity();
                            // getNci returns a long, so cellId holds a Long here where the other
                            // branches store an Integer.
                            map.put("cellId", cellIdentityNr.getNci());
                            map.put("mcc", String.valueOf(cellIdentityNr.getMccString()));
                            map.put("mnc", String.valueOf(cellIdentityNr.getMncString()));
                            map.put("lac", String.valueOf(cellIdentityNr.getTac()));
                            map.put("signal", cellSignalStrengthNr.getDbm());
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return map;
    }

    /**
     * Returns a TelephonyManager NETWORK_TYPE_* value when the active network is cellular.
     * Otherwise it returns 0: for a null context or service, no active network, Wi-Fi or another
     * transport, an exception, or, from Android 10, a missing READ_PHONE_STATE grant.
     * NETWORK_TYPE_UNKNOWN is also 0, so callers cannot tell an unknown radio from no cellular
     * network.
     */
    public static int getNetworkType(Context ctx) {
        if (ctx == null) {
            return 0;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return 0;
        }

        int type = 0;

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // Before Android 10 the radio type is the subtype of the active mobile
                    // NetworkInfo, with no phone-state permission check.
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        type = info.getSubtype();
                    }
                }
            } else {
                //Android 10.0 start
                Network network = connectivityManager.getActiveNetwork();

                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);

                if (nc != null) {

                    if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

                        // The grant is checked before the TelephonyManager call, so a missing
                        // READ_PHONE_STATE leaves type at 0 and the call is not reached.
                        if (ActivityCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            if (telephonyManager != null) {
                                type = telephonyManager.getNetworkType();
                            } else {
                                type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log("NetUtil getNetworkType error: " + e.getLocalizedMessage());
        }


        return type;
    }

    /**
     * Tries Wi-Fi first and cellular only if that is false. Each helper does its own service
     * lookup. From Android 6 the answer reflects the active network's transport, not whether it
     * has internet access.
     */
    public static boolean isNetworkConnected(Context ctx) {
        return isWifiConnected(ctx) || isCellularConnected(ctx);
    }

    public static boolean isWifiConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        }
        try {
            // Below Android 6 the legacy NetworkInfo type is compared. From 6 on, the active
            // network's capabilities are asked for the Wi-Fi transport, and a null capabilities
            // result falls through to false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return true;
                    }
                }

            } else {
                Network nw = connectivityManager.getActiveNetwork();

                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(nw);

                if (nc != null) {
                    return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return false;
    }

    /**
     * Maps the current connection's RSSI through calculateSignalLevel into one of five buckets, 0
     * to 4. It returns -1 when the context or the Wi-Fi service is missing, or when the lookup
     * throws. The Wi-Fi service is taken from the application context, not from the given one.
     */
    public static int getWifiSignalLevel(Context ctx){
        if(ctx == null){
            return -1;
        }
        WifiManager  wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null){
            return -1;
        }

        try {
            int level = wifiManager.getConnectionInfo().getRssi();

            return WifiManager.calculateSignalLevel(level,5);
        }catch (Exception e){
            ErrorLogger.logException(e);
        }

        return -1;

    }

    /**
     * Mirrors isWifiConnected, using the mobile type before Android 6 and the cellular transport
     * after. It gives the same false results for a missing context, service or capabilities, or an
     * exception.
     */
    public static boolean isCellularConnected(Context ctx) {
        if (ctx == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == connectivityManager) {
            return false;
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        return true;
                    }
                }

            } else {
                Network nw = connectivityManager.getActiveNetwork();

                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(nw);

                if (nc != null) {
                    return nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                }
            }


        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return false;
    }
}
