package cn.rongcloud.im.model;

/** The parameters of a WeChat pay request, as the backend signs them. */
public class WxPayBean {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String packageValue;
    public String noncestr;
    public String timestamp;
    public String sign;
}
