package com.u2.sdk.domain;

/**
 * A server reply. code 1 is success; the other fields are filled where the call returns them.
 */
public class ResultCode {
    /**
     * Keys the reply lacks stay null, and a missing code reads 0, which is not success.
     */
    public int code;
    public String msg;
    public String data;
    public String username;
    public String password;
    public String logintime;
    public String severid;
    public String rz;
    public String nrz;
    public String frz;
    public String lmit;
    public String h5;
}
