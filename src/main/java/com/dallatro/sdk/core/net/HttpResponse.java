/*
 * Holds the outcome of one attempt: the status code, the body for codes under 400, error text, the
 * redirect location, the server Date in epoch milliseconds and any exception. toString prints
 * these one per line.
 */
package com.dallatro.sdk.core.net;

import java.util.Locale;

public class HttpResponse {

    public int code;
    public String body;
    public String errorMsg;
    public String location;
    public long datetime;
    public Exception exception;

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), (
                "code:%d\n" +
                "result:%s\nlocation:%s\n" +
                "errorMsg:%s\ndatetime:%d\n" +
                "exception:%s"
                ), code, body, location,
                errorMsg, datetime, exception == null ? "" : exception.getMessage());
    }
}
