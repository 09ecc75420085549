package com.dallatro.orion.sdk.oversea.apiadapter.orion;

import com.dallatro.orion.sdk.oversea.apiadapter.IActivityAdapter;
import com.dallatro.orion.sdk.oversea.apiadapter.IAdAdapter;
import com.dallatro.orion.sdk.oversea.apiadapter.IAdapterFactory;

// Test fixture: the factory a caller supplies for channel "orion"; AdapterFactoryRegistry loads it by name.
public class AdapterFactory implements IAdapterFactory {
    /**
     * Both adapters are null; the fixture only has to be found and built by name.
     */
    public IActivityAdapter iActivity() {
        return null;
    }

    public IAdAdapter iAd() {
        return null;
    }
}
