/*
 * Binds each recommended group to an item_discovery_group row. Only the name line and the
 * introduction text are filled in here.
 */
package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.DiscoveryBean;

/** Recommended groups, each with its QR code button and a join button. */
public class DiscoveryGroupAdapter extends BaseQuickAdapter<DiscoveryBean, BaseViewHolder> {
    public DiscoveryGroupAdapter(List<DiscoveryBean> data) {
        super(R.layout.item_discovery_group, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DiscoveryBean item) {
        // The name is followed by the member count and a unit suffix inside full-width
        // parentheses, so memberCount 12 puts 12 between the brackets.
        holder.setText(R.id.tv_name, item.name + "（" + item.memberCount + "人）").setText(R.id.tv_content, item.introduce);
    }
}
