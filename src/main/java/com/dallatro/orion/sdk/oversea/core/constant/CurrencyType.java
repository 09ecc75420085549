/*
 * Currency constants carrying a numeric code; USD is the only one and getType returns 100.
 */
package com.dallatro.orion.sdk.oversea.core.constant;

public enum CurrencyType {
    USD(100);

    CurrencyType(int type) {
        this.type = type;
    }

    private int type;

    public int getType() {
        return type;
    }
}
