/*
 * Gives each permission request a numeric code, and finds a constant by its code through a map
 * filled once when the enum class loads.
 */
package com.rallalia.ludocafe.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请权限使用的标识
 */
public enum PermissionRequestCodeType {
    READ_CONTACTS_REQUEST_CODE(1),
    PERMISSION(2),
    /**
     * 推送申请权限
     */
    NOTICE_PERMISSION(10087),
    /**
     * 选择相册
     */
    CHOOSE_PHOTO(10086),
    WRITE_EXTERNAL_CODE(7777),
    /**
     * Same number as the request code used by CalendarManager.
     */
    WRITE_CALENDAR_CODE(8888),
    /**
     * 获取gps
     */
    LOCATION(30000);
    private static Map<Integer, PermissionRequestCodeType> allValueMap = new HashMap<>();

    static {
        for (PermissionRequestCodeType value : PermissionRequestCodeType.values()
        ) {
            allValueMap.put(value.getValue(), value);
        }
    }
    public static PermissionRequestCodeType getTypeByValue(int value) {
        // HashMap.get returns null for a code that has no constant, such as 3.
        return allValueMap.get(value);
    }

    private int value;


    PermissionRequestCodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
