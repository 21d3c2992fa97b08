package com.u2.sdk.domain;

/**
 * Tells a home-page panel whether a sub-page changed its data.
 */
public interface HamePageMessage {
    /**
     * true when the sub-page changed the data.
     */
    void sendMessage(boolean message);
}
