/*
 * Lists the common phrases in item_phrase rows, each showing only the phrase's name.
 */
package cn.rongcloud.im.ui.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.PhraseBean;

/** The common words, each by its name. */
public class PhraseAdapter extends BaseQuickAdapter<PhraseBean, BaseViewHolder> {
    public PhraseAdapter(List<PhraseBean> data) {
        super(R.layout.item_phrase, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, PhraseBean item) {
        // PhraseFragment inflates the same layout and view id directly for its own rows.
        holder.setText(R.id.tv_name, item.name);
    }
}
