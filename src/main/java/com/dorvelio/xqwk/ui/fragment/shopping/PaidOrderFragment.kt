/*
 * Fragment that supplies R.layout.fragment_paid_order through attachLayoutRes and implements
 * GetShoppOrderView.View; its view setup, order-message, loading callbacks and onDestroyView
 * override take no action beyond the superclass call.
 */
package com.dorvelio.xqwk.ui.fragment.shopping

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.mvp.vieww.GetShoppOrderView

class PaidOrderFragment: BaseFragment(), GetShoppOrderView.View {
    override fun attachLayoutRes(): Int {
       return R.layout.fragment_paid_order
    }

    override fun initView() {
    }

    override fun getOrderMessageSuccess(result: OrderMessageBean) {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
