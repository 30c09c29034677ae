package cn.rongcloud.im.model;

/** A report about a user: its text, its comma-joined evidence pictures and when it was made. */
public class ComplainHistoryBean {
    public String content;
    public String imgs;
    public String reportUserId;
    public String reportUserNickname;
    public String createTime;
}
