package com.u2.sdk.core;

/**
 * What the SDK reports to the game's side: init, login, sign-out and pay results.
 */
public interface U2Callback {
    /**
     * On false, message holds the reason, such as the server's msg.
     */
    void init(boolean result, String message);

    void login(boolean result, String username, String loginTime, String realNameType, String message);

    void logout(String username);

    void pay(boolean result, String message);
}
