/*
 * Renders a parcel's tracking entries in item_express rows, one row per DataArrayBean in list
 * order, each showing the entry's time next to its description.
 */
package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.ExpressInfoBean;

/** An express parcel's track lines: time and what happened. */
public class ExpressAdapter extends BaseQuickAdapter<ExpressInfoBean.DataArrayBean, BaseViewHolder> {
    public ExpressAdapter(List<ExpressInfoBean.DataArrayBean> data) {
        super(R.layout.item_express, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ExpressInfoBean.DataArrayBean item) {
        // No formatting is applied, so the time appears exactly as the bean holds it.
        holder.setText(R.id.tv_time, item.time).setText(R.id.tv_content, item.content);
    }
}
