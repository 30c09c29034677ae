package cn.rongcloud.im.model;

/** What is read from an ID card photo. */
public class IdCardInfoBean {
    public String name;
    public String idCard;
    public String validDate;
}
