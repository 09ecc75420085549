/*
 * Converts between numeric codes, these constants and Android permission strings. Numeric codes
 * are looked up in ALL_MAP, which is built once at class load; unknown input in either direction
 * falls back to NONE or an empty string.
 */
package com.rallalia.ludocafe.enums;

import android.Manifest;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限类型
 */
public enum PermissionType {
    NONE(0),
    MIC(1),
    READ_EXTERNAL_STORAGE(2),
    CAMERA(3);

    private int code;
    private static Map<Integer, PermissionType> ALL_MAP = new HashMap<>();

    static {
        ALL_MAP = new HashMap<>();
        for (PermissionType type : PermissionType.values()) {
            ALL_MAP.put(type.getCode(), type);
        }
    }

    public static String getAndroidPermission(int code) {
        // An unknown code, for example 7, returns an empty string without reaching the switch.
        // Code 0 maps to NONE and also yields an empty string through the default branch.
        if (!ALL_MAP.containsKey(code)) {
            return "";
        }
        return getAndroidPermission(ALL_MAP.get(code));
    }

    public static String getAndroidPermission(PermissionType type) {
        switch (type) {
            case MIC: return Manifest.permission.RECORD_AUDIO;
            case READ_EXTERNAL_STORAGE:
                // From TIRAMISU on, the storage constant maps to READ_MEDIA_AUDIO instead;
                // getPermissionType maps both strings back to the same constant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return Manifest.permission.READ_MEDIA_AUDIO;
                }
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case CAMERA: return Manifest.permission.CAMERA;
            default:
                return "";
        }
    }


    public static PermissionType getPermissionType(String type) {
        // A null string throws NullPointerException from the string switch; any unlisted
        // permission returns NONE.
        switch (type) {
            case Manifest.permission.RECORD_AUDIO:
                return PermissionType.MIC;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.READ_MEDIA_AUDIO:
                return PermissionType.READ_EXTERNAL_STORAGE;
            case Manifest.permission.CAMERA:
                return PermissionType.CAMERA;
            default:
                return PermissionType.NONE;
        }
    }


    PermissionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
