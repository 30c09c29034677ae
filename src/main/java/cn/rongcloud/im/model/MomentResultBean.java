/*
 * One page of moments as queryWechatMoments and queryOtherWechatMoments answer it; the outer
 * fields describe the page's owner, while each entry carries its own author's nickname and avatar.
 */
package cn.rongcloud.im.model;

import java.io.Serializable;
import java.util.List;

/** A user's moments, with that user's nickname, background and avatar. */
public class MomentResultBean {
    public UserWechatMomentsPageInfo userWechatMomentsPageInfo;
    public String nickname;
    public String background;
    public String portraitUri;

    public static class UserWechatMomentsPageInfo {
        public List<ListBean> list;

        /**
         * Serializable so one moment can travel as an intent extra, which
         * MomentPicturePagerActivity reads back as "bean".
         */
        public static class ListBean implements Serializable {
            public String id;
            public String userId;
            public String userNickname;
            public String userAvatar;
            public String content;
            public String imageUrl;
            public String createTime;
        }
    }
}
