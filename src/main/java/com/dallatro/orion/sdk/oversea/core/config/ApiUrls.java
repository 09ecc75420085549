/*
 * Holds the server endpoints as static settings and builds each URL per call by appending a fixed
 * path to baseUrl, so later changes to baseUrl or useDebugReport affect every URL built
 * afterwards.
 */
package com.dallatro.orion.sdk.oversea.core.config;

public class ApiUrls {
    public static boolean enabled;
    public static boolean useDebugReport;
    public static String baseUrl = "https://api.example";

    public static String getConfigUrl() {
        return baseUrl + "/api/v1/config";
    }

    public static String getReportUrl() {
        // When the flag is set, reports go to the "/de" variant of the report path.
        if (useDebugReport) {
            return baseUrl + "/api/v3/report/de";
        } else {
            return baseUrl + "/api/v3/report";
        }
    }
}
