/*
 * Binds each moment to an item_moment row. Nickname, text and time are shown as text, the avatar
 * is loaded by URL, and at most one picture is shown: the first entry of a comma-separated
 * imageUrl, hidden when there is none.
 */
package cn.rongcloud.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.MomentResultBean.UserWechatMomentsPageInfo.ListBean;
import cn.rongcloud.im.utils.ImageLoaderUtils;

/** Moments: the author's avatar and nickname, the text, the first picture, the time and a delete button. */
public class MomentAdapter extends BaseQuickAdapter<ListBean, BaseViewHolder> {
    public MomentAdapter(List<ListBean> data, Context context) {
        super(R.layout.item_moment, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ListBean item) {
        holder.setText(R.id.tv_name, item.userNickname)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_time, item.createTime);
        ImageLoaderUtils.displayUserPortraitImage(item.userAvatar, holder.getView(R.id.iv_avatar));
        ImageView picture = holder.getView(R.id.iv_picture);
        // Null and empty both count as no picture. Visibility is set on every bind because a
        // recycled row still has the previous item's visibility.
        boolean hasPicture = item.imageUrl != null && !item.imageUrl.isEmpty();
        picture.setVisibility(hasPicture ? View.VISIBLE : View.GONE);
        if (hasPicture) {
            // For "x.jpg,y.jpg" only x.jpg is shown.
            ImageLoaderUtils.displayUserPortraitImage(item.imageUrl.split(",")[0], picture);
        }
    }
}
