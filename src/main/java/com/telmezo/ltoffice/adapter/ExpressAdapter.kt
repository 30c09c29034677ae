/*
 * Each track step of a parcel becomes an item_lt_express row; convert only writes the step's
 * content into tv_content.
 */
package com.telmezo.ltoffice.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telmezo.ltoffice.R
import com.telmezo.ltoffice.bean.ExpressInfoBean

/** A parcel's track lines. */
class ExpressAdapter(data: MutableList<ExpressInfoBean.DataArrayBean>?) :
    BaseQuickAdapter<ExpressInfoBean.DataArrayBean, BaseViewHolder>(R.layout.item_lt_express, data) {

    /**
     * Called for each bound row, recycled ones included, so it sets the text every time.
     */
    override fun convert(holder: BaseViewHolder, item: ExpressInfoBean.DataArrayBean) {
        holder.setText(R.id.tv_content, item.content)
    }
}
