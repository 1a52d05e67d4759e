/*
 * Lists lock entries as rows of item_qr_open_room; BaseQuickAdapter calls convert for each bound
 * position, and each row shows only the entry's lock_name in tv_name.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.QrOpenRoomBean

class QrOpenRoomAdapter( val context: Context, datas: List<QrOpenRoomBean.MylocklistBean>)
    : BaseQuickAdapter<QrOpenRoomBean.MylocklistBean, BaseViewHolder>(
    R.layout.item_qr_open_room,datas)  {
    override fun convert(helper: BaseViewHolder, item: QrOpenRoomBean.MylocklistBean?) {
        item?.let{
            helper
                    .setText(R.id.tv_name,item.lock_name)
        }
    }
}
