/*
 * Shows each IdentificationGetVillagesBean's name in the tv_community view of a
 * recycler_identifitication_get_comunity row, and leaves the row unbound when the item is null.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.IdentificationGetVillagesBean

/*
*   获取多有小区列表adapter
* */
class IdentificationGetCommunityAdapter(val context: Context, datas: MutableList<IdentificationGetVillagesBean>):
    BaseQuickAdapter<IdentificationGetVillagesBean,BaseViewHolder>(R.layout.recycler_identifitication_get_comunity,datas) {

    override fun convert(helper: BaseViewHolder, item: IdentificationGetVillagesBean?) {
        item?.let {
            helper.setText(R.id.tv_community,it.name)
        }
    }

}
