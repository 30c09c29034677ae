package com.telmezo.ltoffice.bean;

/** The face SDK's signature for a user. */
public class TXSignBean {
    public String nonce;
    public String userId;
    public String sign;
}
