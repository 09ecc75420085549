package com.rallalia.ludocafe.report;

import com.rallalia.ludocafe.MainActivity;
import com.rallalia.ludocafe.enums.PackageType;

import java.util.Map;

/**
 * 渠道上报接口: created by reflection from PackageType, so an implementation needs a public
 * no-argument constructor.
 */
public interface IReport {

    /**
     * Receives the activity and the PackageType this implementation was created from.
     */
    void init(MainActivity activity, PackageType packageType);

    void reportEvent(String eventName, Map<String, Object> data);

    void onEventCharge(String orderId, float amount, String currency, String userId);
}
