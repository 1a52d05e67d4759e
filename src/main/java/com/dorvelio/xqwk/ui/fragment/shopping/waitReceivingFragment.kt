/*
 * Fragment implementing GetShoppOrderView.View whose attachLayoutRes returns the same
 * R.layout.fragment_un_paid_order as UnPaidOrderFragment; its order-message, loading and view
 * callbacks take no action beyond onDestroyView's superclass call.
 */
package com.dorvelio.xqwk.ui.fragment.shopping

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.mvp.vieww.GetShoppOrderView

class waitReceivingFragment: BaseFragment(), GetShoppOrderView.View {
    override fun getOrderMessageSuccess(result: OrderMessageBean) {

    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun attachLayoutRes(): Int = R.layout.fragment_un_paid_order

    override fun initView() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
