/*
 * A plain holder with getters and setters and no checks; the two flags are ints, not booleans, so
 * any int value can be stored.
 */
package com.telmezo.ltoffice.bean;

/** The signed-in user as the ltoffice screens keep it (stored by CoreManager.setSelf). */
public class User {
    private String userId;
    /**
     * Starts at 0 until a setter runs, as does isMerchant.
     */
    private int realNameCertified;
    private int isMerchant;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getRealNameCertified() {
        return realNameCertified;
    }

    public void setRealNameCertified(int realNameCertified) {
        this.realNameCertified = realNameCertified;
    }

    public int getIsMerchant() {
        return isMerchant;
    }

    public void setIsMerchant(int isMerchant) {
        this.isMerchant = isMerchant;
    }
}
