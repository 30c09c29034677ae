package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.AdBean;

/** The ads a search found, each with its contact icon (iv). */
public class RecourseSearchAdapter extends BaseQuickAdapter<AdBean.UserAdvertisementPageInfoBean.ListBean, BaseViewHolder> {
    public RecourseSearchAdapter(List<AdBean.UserAdvertisementPageInfoBean.ListBean> data) {
        super(R.layout.item_recourse, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AdBean.UserAdvertisementPageInfoBean.ListBean item) {
        RecourseAdapter.bind(holder, item);
    }
}
