package com.u2.sdk.domain;

/**
 * A pay channel the game offers: 1 coins, 2 vouchers, 4 start coins, 5 gift coins, others paid
 * through a third party named by channelExt.
 */
public class ChannelMessage {
    /**
     * Filled by U2HttpApi.bean from reply keys of the same names.
     */
    public int channelId;
    public String channelExt;
    public String channelDes;
}
