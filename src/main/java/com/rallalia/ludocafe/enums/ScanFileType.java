package com.rallalia.ludocafe.enums;

/**
 * File kinds the engine can ask scanAllTypeFile for; the code is the number it sends as scanType.
 */
public enum ScanFileType {
    /**
     * 1 is the scanType sent for music; each new kind needs its own code.
     */
    MUSIC(1);

    private int code;

    ScanFileType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
