package cn.rongcloud.im.model;

/** One ad with its advertiser's nickname and avatar. */
public class AdItemBean {
    public String id;
    public String title;
    public String content;
    /** The pictures' URLs, comma-joined. */
    public String imageUrl;
    public String userNickname;
    public String userAvatar;
    public int clickNum;
    public String updateTime;
}
