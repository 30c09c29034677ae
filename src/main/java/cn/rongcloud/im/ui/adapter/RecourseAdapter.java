/*
 * Binds resource-centre ads into item_recourse rows by delegating to the static bind, which other
 * classes in the package can call for the same bean and layout.
 */
package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.AdBean;
import cn.rongcloud.im.utils.ImageLoaderUtils;

/** The resource centre's ads, each with its contact icon (iv). */
public class RecourseAdapter extends BaseQuickAdapter<AdBean.UserAdvertisementPageInfoBean.ListBean, BaseViewHolder> {
    public RecourseAdapter(List<AdBean.UserAdvertisementPageInfoBean.ListBean> data) {
        super(R.layout.item_recourse, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AdBean.UserAdvertisementPageInfoBean.ListBean item) {
        bind(holder, item);
    }

    /** An ad's title, text, first picture, views, contacts and update time. */
    static void bind(BaseViewHolder holder, AdBean.UserAdvertisementPageInfoBean.ListBean item) {
        // A null imageUrl is treated as empty, so one check both hides the picture and skips
        // loading. For "a.png,b.png", a.png is shown.
        String images = item.imageUrl == null ? "" : item.imageUrl;
        holder.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_num, "浏览量:" + item.clickNum + "  联系:" + item.contactNum + "  " + item.updateTime)
                .setGone(R.id.iv_picture, images.isEmpty());
        if (!images.isEmpty()) {
            ImageLoaderUtils.displayUserPortraitImage(images.split(",")[0], holder.getView(R.id.iv_picture));
        }
    }
}
