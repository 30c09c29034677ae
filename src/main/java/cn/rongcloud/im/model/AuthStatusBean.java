package cn.rongcloud.im.model;

/** Where the signed-in user's merchant authentication stands: "0" not yet / in review, "1" done, "2" refused. */
public class AuthStatusBean {
    public String authStep;
    public String payAuthStatus;
    public String isFace;
    public String businessLicenseStatus;
    public String tobaccoLicenseStatus;
    public String successTips;
}
