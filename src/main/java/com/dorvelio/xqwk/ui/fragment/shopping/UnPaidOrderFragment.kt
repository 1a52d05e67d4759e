/*
 * Fragment that supplies R.layout.fragment_un_paid_order through attachLayoutRes and implements
 * GetShoppOrderView.View; initView, the order-message and loading callbacks take no action, and
 * onDestroyView only calls the superclass.
 */
package com.dorvelio.xqwk.ui.fragment.shopping

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.OrderMessageBean
import com.dorvelio.xqwk.mvp.vieww.GetShoppOrderView

class UnPaidOrderFragment: BaseFragment(), GetShoppOrderView.View {
    override fun attachLayoutRes(): Int = R.layout.fragment_un_paid_order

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
