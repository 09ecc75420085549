/*
 * Immutable pair of flags, server debug and log printing, created directly or through the nested
 * builder. The builder starts with both flags false. Each of its methods turns one flag on and
 * returns the same builder for chaining, and build copies the flags into a new config.
 */
package com.dallatro.orion.sdk.oversea.core.config;

public class OrionConfig {
    private boolean printLog;
    private boolean serverDebug;

    /**
     * The constructor takes serverDebug first and printLog second, opposite to the field order;
     * e.g. new OrionConfig(true, false) enables only server debug.
     */
    public OrionConfig(boolean serverDebug, boolean printLog) {
        this.printLog = printLog;
        this.serverDebug = serverDebug;
    }

    public boolean getPrintLog() {
        return printLog;
    }

    public boolean getServerDebug() {
        return serverDebug;
    }

    public static class builder {
        private boolean printLog;
        private boolean serverDebug;

        public OrionConfig build() {
            return new OrionConfig(serverDebug, printLog);
        }

        public builder openDebugMode() {
            this.serverDebug = true;
            return this;
        }

        public builder printLog() {
            this.printLog = true;
            return this;
        }
    }
}
