package cn.rongcloud.im.model;

/** A user's public info: id, nickname and avatar. */
public class MyUserInfoBean {
    public String id;
    public String nickname;
    public String portraitUri;
}
