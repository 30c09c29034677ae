/*
 * Shows collects by name and type label. Multi-select mode reveals a checkbox per row that mirrors
 * each bean's isSelected flag, and getSelectedData gathers the chosen ones. The adapter copies the
 * list it is given, so later changes to the caller's list do not show here.
 */
package cn.rongcloud.im.ui.adapter;

import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import cn.rongcloud.im.R;
import cn.rongcloud.im.model.CollectBean;

/** The collects, each by its name and kind; in multi-select mode each row shows whether it is chosen. */
public class CollectAdapter extends BaseQuickAdapter<CollectBean, BaseViewHolder> {
    /**
     * Indexed by type; index 0 is the label for any type outside 1..7, e.g. type 9 shows
     * collect_type_0.
     */
    private static final int[] TYPES = {R.string.collect_type_0, R.string.collect_type_1, R.string.collect_type_2,
            R.string.collect_type_3, R.string.collect_type_4, R.string.collect_type_5, R.string.collect_type_6, R.string.collect_type_7};
    private boolean multiMode;

    public CollectAdapter(List<CollectBean> data) {
        super(R.layout.item_collect, new ArrayList<>(data));
    }

    /** Leaving multi-select mode clears the choice. */
    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        if (!multiMode) {
            // The flags live on the beans themselves, so they are cleared here or the next
            // multi-select would start with old choices.
            for (CollectBean bean : getData()) bean.isSelected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list in display order, holding the adapter's own beans.
     */
    public List<CollectBean> getSelectedData() {
        List<CollectBean> selected = new ArrayList<>();
        for (CollectBean bean : getData()) {
            if (bean.isSelected) selected.add(bean);
        }
        return selected;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CollectBean item) {
        holder.setText(R.id.tv_name, item.name);
        holder.setText(R.id.tv_kind, item.type >= 1 && item.type <= 7 ? TYPES[item.type] : TYPES[0]);
        // The checkbox is set from isSelected on each bind, so a recycled row does not keep
        // another item's check.
        holder.setGone(R.id.cb_select, !multiMode);
        ((CheckBox) holder.getView(R.id.cb_select)).setChecked(item.isSelected);
    }
}
