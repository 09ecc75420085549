/*
 * Contract for a channel's ad integration: initialisation with a context and JSON parameters, JSON
 * data exchange in both directions, and named event reporting.
 */
package com.dallatro.orion.sdk.oversea.apiadapter;

import android.content.Context;

import org.json.JSONObject;

public interface IAdAdapter {

    void init(Context context, JSONObject params);

    JSONObject getData(JSONObject params);

    void setData(JSONObject params);

    void reportEvent(Context context, String event, JSONObject extra);
}
