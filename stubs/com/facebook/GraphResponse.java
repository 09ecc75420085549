// Stand-in for the Facebook SDK's GraphResponse: only the error of a Graph request, null on success.
package com.facebook;

public class GraphResponse {
    private final String error;

    GraphResponse(String error) {
        this.error = error;
    }

    /**
     * A String here; the real SDK gives a FacebookRequestError.
     */
    public String getError() {
        return error;
    }
}
