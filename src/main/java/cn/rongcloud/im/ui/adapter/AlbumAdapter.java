package cn.rongcloud.im.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.utils.ImageLoaderUtils;

/**
 * The pictures of a screen's own list of URLs, as square tiles with a delete mark. The list is
 * kept as given: screens change it and call notifyDataSetChanged. perRow tiles fill a row, sized
 * as the screens size their add tile: (screen width - 70 px each) / perRow.
 */
public class AlbumAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private final int side;

    public AlbumAdapter(List<String> paths, Context context, int perRow) {
        super(R.layout.item_album, paths);
        side = (context.getResources().getDisplayMetrics().widthPixels - 70 * perRow) / perRow;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, String path) {
        ImageView picture = holder.getView(R.id.iv_picture);
        ViewGroup.LayoutParams params = picture.getLayoutParams();
        params.width = side;
        params.height = side;
        picture.setLayoutParams(params);
        ImageLoaderUtils.displayUserPortraitImage(path, picture);
    }
}
