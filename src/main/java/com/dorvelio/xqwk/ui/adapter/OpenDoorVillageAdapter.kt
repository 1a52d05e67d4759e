/*
 * Shows the door name of each village door entry in a single text view; a null entry passes null
 * to setText.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.DoorMessageBean

class OpenDoorVillageAdapter(val context: Context, datas:MutableList<DoorMessageBean.Open_door_listBean.Village_door_info_listBean>)
    :BaseQuickAdapter<DoorMessageBean.Open_door_listBean.Village_door_info_listBean,BaseViewHolder>(R.layout.item_open_door_centre,datas){

    override fun convert(
        helper: BaseViewHolder,
        item: DoorMessageBean.Open_door_listBean.Village_door_info_listBean?
    ) {
        helper.setText(R.id.tv_open_room_village_door,item?.door_name)
    }
}
