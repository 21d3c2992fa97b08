/*
 * The game's order for requestPay: money is a decimal string parsed there into a double, and the
 * other fields go unchanged into the pay screen's extras.
 */
package com.u2.sdk.core.model;

public class U2PayParams {
    public final String roleId;
    public final String money;
    public final String serverId;
    public final String productName;
    public final String productDesc;
    public final String attach;

    public U2PayParams(String roleId, String money, String serverId, String productName, String productDesc, String attach) {
        this.roleId = roleId;
        this.money = money;
        this.serverId = serverId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.attach = attach;
    }
}
