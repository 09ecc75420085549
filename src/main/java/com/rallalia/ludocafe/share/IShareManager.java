/*
 * Extends sharing with deep-link generation, its link callback, and opening other apps.
 */
package com.rallalia.ludocafe.share;

public interface IShareManager extends IShare {

    void createGeneratorLink(String json);

    void onGeneratorLinkCallBack(String link);

    void jumpOtherApp(String jsonData);
}
