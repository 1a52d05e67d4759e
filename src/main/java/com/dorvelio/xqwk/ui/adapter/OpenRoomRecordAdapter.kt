/*
 * Binds door-opening records, writing device name, open time and a Chinese label for how the door
 * was opened into three text views.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.OpenRecord

class OpenRoomRecordAdapter(val context: Context, datas:MutableList<OpenRecord>)
            :BaseQuickAdapter<OpenRecord,BaseViewHolder>(R.layout.item_open_room_record,datas){

    override fun convert(helper: BaseViewHolder, item: OpenRecord?) {
        if (null != item) {
            // Maps open_type codes to labels: 1 card, 2 QR code, 3 password, 4 phone, 5 Bluetooth,
            // 6 and 7 both intercom, 8 management terminal; any other value, 0 included, is shown
            // as face opening.
            val  opentype = when (item.open_type){
                1->{
                    "刷卡开门"
                }
                2->{
                    "二维码开门"
                }
                3->{
                    "密码开门"
                }
                4->{
                    "手机开门"
                }
                5->{
                    "蓝牙开门"
                }
                6,7->{
                    "对讲开门"
                }
                8->{
                    "管理机开门"
                }
                else -> "人脸开门"
            }
            helper.setText(R.id.tv_open_room_record_name,item.device_name)
                .setText(R.id.tv_open_room_record_time,item.open_time)
                .setText(R.id.tv_open_room_record_type,opentype)

        }
    }
}
