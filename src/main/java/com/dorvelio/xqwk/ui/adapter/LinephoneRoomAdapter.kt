/*
 * Lists intercom devices grouped by room. Header rows show the section title. Device rows show the
 * device name and a bracketed status in a matching colour, and they register the delete button for
 * child clicks.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.message.LinephoneRoomItemSection

class LinephoneRoomAdapter(val context: Context, datas: MutableList<LinephoneRoomItemSection>)
    : BaseSectionQuickAdapter<LinephoneRoomItemSection, BaseViewHolder>(
        R.layout.rcycle_linephone_room, R.layout.item_head_living_pay, datas) {
    /**
     * Header rows are bound with item_head_living_pay, and a null section sets a null text.
     */
    override fun convertHead(helper: BaseViewHolder, item: LinephoneRoomItemSection?) {
        helper.setText(R.id.item_Living_roomNames, item?.header)
    }

    override fun convert(helper: BaseViewHolder, item: LinephoneRoomItemSection?) {
        // Rows without a section or without device data are left unbound.
        if (item == null || item.t == null) {
            return
        }
        var color = ContextCompat.getColor(context, R.color.colorgreen_btn);
        var status: String
        // The order of checks matters, because status -2 wins over connectivity: an unbound device
        // that is also offline reads 【已解绑】 in orange. A fault needs network_type other than 1
        // together with online_status 0. A device with network_type 1 therefore always reads 【正常】
        // in green unless it is unbound.
        when {
            item.t.status == -2 -> {
                status = "【已解绑】"
                color = ContextCompat.getColor(context, R.color.coolor_orangee);
            }
            item.t.network_type != 1 && item.t.online_status == 0 -> {
                status = "【故障】"
                color = ContextCompat.getColor(context, R.color.color_red_exit)
            }
            else -> {
                status = "【正常】"
            }
        }
        helper.setText(R.id.tv_linephone_room_item_name, item.t.device_name)
                ?.setText(R.id.tv_linephone_room_item_status, status)
                ?.setTextColor(R.id.tv_linephone_room_item_status, color)
                ?.addOnClickListener(R.id.btn_linephone_room_item_delete)
    }
}
