/*
 * Factory a channel provides, returning its activity-lifecycle adapter and its ad adapter.
 */
package com.dallatro.orion.sdk.oversea.apiadapter;

public interface IAdapterFactory {

    IActivityAdapter iActivity();

    IAdAdapter iAd();
}
