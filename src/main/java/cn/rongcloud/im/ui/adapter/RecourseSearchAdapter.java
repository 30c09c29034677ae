package cn.rongcloud.im.ui.adapter;

import java.util.List;

import cn.rongcloud.im.model.AdBean;

/** The ads a search found, shown as the resource centre shows them. */
public class RecourseSearchAdapter extends RecourseAdapter {
    public RecourseSearchAdapter(List<AdBean.UserAdvertisementPageInfoBean.ListBean> data) {
        super(data);
    }
}
