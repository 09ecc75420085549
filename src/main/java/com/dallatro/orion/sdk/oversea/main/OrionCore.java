/*
 * Lazily creates one shared instance and offers two device lookups that never throw: the
 * advertising id from Google Play services, and the first non-loopback IPv4 address from the
 * network interfaces. Each lookup logs any exception and answers "" instead.
 */
package com.dallatro.orion.sdk.oversea.main;

import android.content.Context;

import com.dallatro.orion.sdk.oversea.util.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class OrionCore {

    /**
     * Volatile, so a thread that sees a non-null reference in the unlocked first check also sees a
     * fully built object.
     */
    private static volatile OrionCore instance;

    private OrionCore() {
    }

    public static OrionCore getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (OrionCore.class) {
                if (instance == null) {
                    instance = new OrionCore();
                }
            }
        }
        return instance;
    }

    /**
     * The advertising id, or "" when it cannot be had. Blocks, so it must run off the main thread.
     */
    public String getGAID(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            // A null id becomes "", so callers only ever test for an empty string.
            return id == null ? "" : id;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }

    /**
     * This device's first non-loopback IPv4 address, or "" when there is none.
     */
    public String getIP() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers a platform that reports no interfaces as null rather than as
            // an empty enumeration.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return "";
    }
}
