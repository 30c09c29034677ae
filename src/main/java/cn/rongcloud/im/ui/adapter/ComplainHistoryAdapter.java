/*
 * Binds each complaint record to one item_complain_history row. Its text and creation time go into
 * text views, and the first comma-separated evidence image URL is loaded into the picture view.
 */
package cn.rongcloud.im.ui.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.ComplainHistoryBean;
import cn.rongcloud.im.utils.ImageLoaderUtils;

/** Reports: the text, the first evidence picture and the time. */
public class ComplainHistoryAdapter extends BaseQuickAdapter<ComplainHistoryBean, BaseViewHolder> {
    public ComplainHistoryAdapter(List<ComplainHistoryBean> data, Context context) {
        super(R.layout.item_complain_history, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ComplainHistoryBean item) {
        holder.setText(R.id.tv_content, item.content).setText(R.id.tv_time, item.createTime);
        ImageView evidence = holder.getView(R.id.iv_evidence);
        // With imgs "a.jpg,b.jpg" only a.jpg is loaded. A null imgs passes null to the loader, and
        // an empty string splits into a single empty element.
        ImageLoaderUtils.displayUserPortraitImage(item.imgs == null ? null : item.imgs.split(",")[0], evidence);
    }
}
