package cn.rongcloud.im.model;

/** An ad's advertiser: whom to show and call. */
public class AdUserBean {
    public String userId;
    public String phone;
}
