/*
 * Lists the signed-in user's ads in the item_ad row layout; each row's binding is handed to
 * RecourseAdapter.bind, so what a row shows is decided there.
 */
package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.AdBean;

/** The signed-in user's ads, each with its edit and refresh buttons. */
public class AdAdapter extends BaseQuickAdapter<AdBean.UserAdvertisementPageInfoBean.ListBean, BaseViewHolder> {
    public AdAdapter(List<AdBean.UserAdvertisementPageInfoBean.ListBean> data) {
        super(R.layout.item_ad, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AdBean.UserAdvertisementPageInfoBean.ListBean item) {
        RecourseAdapter.bind(holder, item);
    }
}
