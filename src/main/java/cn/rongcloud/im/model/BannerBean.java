package cn.rongcloud.im.model;

/** A banner: its picture (or, for the video entry, the video's URL), title and link. */
public class BannerBean {
    public String imgUrl;
    public String title;
    public String link;
}
