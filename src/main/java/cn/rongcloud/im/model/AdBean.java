package cn.rongcloud.im.model;

import java.util.List;

/** A page of ads: the signed-in user's, the top ones or a search's. */
public class AdBean {
    public UserAdvertisementPageInfoBean userAdvertisementPageInfo;

    public static class UserAdvertisementPageInfoBean {
        public List<ListBean> list;

        public static class ListBean {
            public String id;
            public String title;
            public String content;
            /** The pictures' URLs, comma-joined. */
            public String imageUrl;
            public int clickNum;
            public int contactNum;
            public String updateTime;
        }
    }
}
