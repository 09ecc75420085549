/*
 * Selects whether HttpRequest sends a request as POST or GET.
 */
package com.dallatro.sdk.core.net;

public enum HttpMethod {
    POST,
    GET
}
