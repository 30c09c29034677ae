/*
 * What queryAuthContent answers for a user id: five strings, the license flags included.
 */
package cn.rongcloud.im.model;

/** A user's merchant authentication info. */
public class AuthContentBean {
    public String businessScope;
    public String companyName;
    public String unifySocialCode;
    public String isTobaccoLicense;
    public String isFoodLicense;
}
