package com.dallatro.orion.sdk.oversea.apiadapter;

import com.dallatro.orion.sdk.oversea.util.Logger;

public class AdapterFactoryRegistry {

    /**
     * Builds the class name from the channel, e.g. channel "gp" loads
     * com.dallatro.orion.sdk.oversea.apiadapter.gp.AdapterFactory; the class needs a public no-arg
     * constructor.
     */
    public static IAdapterFactory get(String channel) {
        try {
            Class<?> clazz = Class.forName("com.dallatro.orion.sdk.oversea.apiadapter." + channel + ".AdapterFactory");
            return (IAdapterFactory) clazz.newInstance();
        } catch (Exception e) {
            Logger.logWarn(e.toString());
        }
        return null;
    }
}
