/*
 * Shows each room as a grid cell with its name and a lamp icon chosen from the room's light state.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.RoomLightList

class RoomLightAddAdapter(val context: Context, datas: List<RoomLightList>)
    : BaseQuickAdapter<RoomLightList, BaseViewHolder>(
        R.layout.item_home_gridview2,datas)  {
    override fun convert(helper: BaseViewHolder, item: RoomLightList?) {
        item?.let{

            // When isLight is true the lit lamp deng is used, otherwise light_close; null items
            // are skipped entirely.
            var isLight= if (item.isLight)  R.mipmap.deng else  R.mipmap.light_close
            helper.setText(R.id.tv_name,item.room_name)
                    .setImageResource(R.id.item_grid_img,isLight)
        }
    }
}
