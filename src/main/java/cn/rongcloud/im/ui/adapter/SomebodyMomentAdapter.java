package cn.rongcloud.im.ui.adapter;

import java.util.List;

import cn.rongcloud.im.model.MomentResultBean.UserWechatMomentsPageInfo.ListBean;

/** One user's moments, shown as MomentAdapter shows them. */
public class SomebodyMomentAdapter extends MomentAdapter {
    public SomebodyMomentAdapter(List<ListBean> data) {
        super(data, null);
    }
}
