/*
 * Lists linphone ProxyConfig accounts, one row each, showing the identity's display name next to a
 * switch. The switch state comes from the account's registration flag, and taps on it are passed
 * to the adapter's child-click listener through addOnClickListener.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R

import org.linphone.core.ProxyConfig

/*
*   勿扰模式   adapter
* */
class DisturbingAdapter(context:Context,datas: MutableList<ProxyConfig>):
    BaseQuickAdapter<ProxyConfig,BaseViewHolder>(R.layout.recycle_disturbing,datas){

    val context :Context=context

    override fun convert(helper: BaseViewHolder, item: ProxyConfig?) {
        item?.let {
             // The value is inverted, so the switch is checked when registration is disabled on
             // that account.
             val onLine:Boolean=!it.registerEnabled()
            val identityAddress = it.identityAddress
            helper.setText(
                R.id.tv_notifi_content,
                identityAddress.displayName
            ).setChecked(R.id.switch_online,onLine).addOnClickListener(R.id.switch_online)

        }
    }
}
