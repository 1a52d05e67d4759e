/*
 * Fills a dialog menu with village entries, one item_dialog_menu row per village, each showing
 * villageName in tv_dialog_menu_name.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserPermissionBean

class SelectVillageAdapter(val context: Context, datas: List<UserPermissionBean.InitinfoBean.Village_listBean>)
    : BaseQuickAdapter<UserPermissionBean.InitinfoBean.Village_listBean, BaseViewHolder>(
    R.layout.item_dialog_menu,datas)  {
    override fun convert(helper: BaseViewHolder, item: UserPermissionBean.InitinfoBean.Village_listBean?) {
        // A null entry sets nothing, so the reused row keeps whatever text it showed before.
        item?.let{
            helper
                    .setText(R.id.tv_dialog_menu_name,item.villageName)
        }
    }
}
