/*
 * Holds one fixed tag string for log output, read through getTypeValue.
 */
package com.rallalia.ludocafe.enums;

public enum LogType {
    TAG("<Unity Android>");

    public String getTypeValue() {
        return typeValue;
    }

    private String typeValue;

    LogType(String type) {
        this.typeValue = type;
    }
}
