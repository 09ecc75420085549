package com.dallatro.orion.sdk.oversea.core.constant;

/**
 * Shared constants: the error code -500 kept both as a long and as the text "-500", plus
 * event-related tags and small enums for crash type and direction.
 */
public class OrionConstants {

    public static final String errorCodeText = String.valueOf(-500);
    public static long errorCode = -500;

    public static class BaseConstants {}

    public static class HeartbeatConstants extends BaseConstants {
        /**
         * Built from the HEARTBEAT event, so the value is "#heartbeat".
         */
        public static final String heartbeatTag = EventName.HEARTBEAT.getTag();
    }

    public enum CrashType {
        NORMAL,
        CRASH
    }

    public enum Direction {
        IN,
        OUT
    }
}
