/*
 * The numeric game and app ids that requestInit sends to the server.
 */
package com.u2.sdk.core.model;

public class U2InitParams {
    public final int gameId;
    public final int appId;

    public U2InitParams(int gameId, int appId) {
        this.gameId = gameId;
        this.appId = appId;
    }
}
