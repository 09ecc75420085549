/*
 * Enumerates share targets, which can be found by position.
 */
package com.rallalia.ludocafe.enums;

public enum ShareType {
    NONE,
    FACEBOOK,
    WHATSAPP,
    TELEGRAM,
    MESSENGER,
    GEN_DEEP_LINK;



    public static ShareType getShareTypeByOrdinal(int ordinal) {
        // Linear search by ordinal; any value outside 0 to 5, such as -1 or 6, returns FACEBOOK,
        // not NONE.
        for(ShareType shareType : ShareType.values()) {
            if(shareType.ordinal() == ordinal) {
                return shareType;
            }
        }
        return FACEBOOK;
    }
}
