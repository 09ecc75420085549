package com.rallalia.ludocafe.report;

/**
 * Makes a share link; the link goes back through IShareManager.onGeneratorLinkCallBack.
 */
public interface ILinkGenerator {

    /**
     * Returns nothing; the link is only available once that callback arrives.
     */
    void generatorLink(String shareUserId, int shareType, String paramJsonStr, String contentUrl, String shareUrl);
}
