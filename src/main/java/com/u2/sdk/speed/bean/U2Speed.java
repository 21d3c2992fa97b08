package com.u2.sdk.speed.bean;

/**
 * The speed setting: what the speed-up acts on (the engine, the time calls, the clock).
 */
public class U2Speed {
    /**
     * All three are false until set.
     */
    public boolean engine;
    public boolean time;
    public boolean clock;
}
