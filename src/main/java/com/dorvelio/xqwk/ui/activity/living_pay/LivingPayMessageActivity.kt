/*
 * Loads billing data for the stored userid through the presenter and shows it in a RecyclerView as
 * sections: a header per house, followed by that house's month entries. onCreate attaches the
 * presenter, wires the adapter and fires the request. The success callback fills billhouseList and
 * the sections list. Clicks on item children either open a detail screen for one month or rebuild
 * every section between a collapsed and an expanded layout. sections is the adapter's backing
 * list, so every rebuild mutates it in place and then calls notifyDataSetChanged.
 */
package com.dorvelio.xqwk.ui.activity.living_pay

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.LivingPayBean.BillhouseBean
import com.dorvelio.xqwk.mvp.presenter.LivingPayPersenter
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayMessageAdapter
import com.dorvelio.xqwk.ui.adapter.message.LivingPayMessageSection
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_living_pay_message.*

class LivingPayMessageActivity : BaseActivity(), LivingPayView.View {
    // Read through the Preference delegate; an empty string is the default when nothing is stored.
    private var userid: String by Preference<String>("userid","")
    private var  emptyView: View? = null
    private lateinit var  emptyIcon: ImageView
    private lateinit var emptyTip: TextView

    // Backing list shared with the adapter; it must be changed in place, never reassigned, or the
    // adapter keeps showing the old list.
    private var  sections: MutableList<LivingPayMessageSection> = ArrayList()
    // Kept so the toggle handler can rebuild sections without a new request. Each success appends
    // to it.
    private var  billhouseList: MutableList<BillhouseBean> = ArrayList()
    private val adapter: LivingPayMessageAdapter by lazy { LivingPayMessageAdapter(this, sections) }
    private var requestParams : HashMap<String,String> = HashMap()
    private val presenter: LivingPayPersenter by lazy { LivingPayPersenter() }


    // Collapsed view: at most three months per house, the third one carries the "more" toggle
    private fun buildSections(list:MutableList<BillhouseBean> ) {
        // Example: a house with 5 months yields a header plus months 0, 1 and 2, with the toggle
        // flag on index 2, so 4 sections. A house with 2 months yields a header plus both months
        // and no toggle.
        for (i in list.indices) {
            var  section = LivingPayMessageSection(true, list[i].roomName)
            sections.add(section)
            if (list[i].monthList.size <=3) {
                for (j in list[i].monthList.indices)  {
                    var  xx = LivingPayMessageSection(list[i].monthList[j], false,i,false)
                    sections.add(xx)
                }
            } else {
                // Only reached when there are more than 3 months, so indices 0 to 2 always exist.
                for (j in 0 until 3) {
                    if (j == 2) {
                        var  xx = LivingPayMessageSection(list[i].monthList[j], true,i,false)
                        sections.add(xx)
                    } else {
                        var  xx = LivingPayMessageSection(list[i].monthList[j], false,i,false)
                        sections.add(xx)
                    }
                }
            }
        }
        // Callers clear sections first, so this redraws the rebuilt list.
        adapter.notifyDataSetChanged()
    }
    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun getLivingPayMessageSuccess(result: LivingPayBean) {
        // An empty result shows the inflated empty view instead of adding any rows.
        if (result.billhouse.isEmpty()) {
            adapter.emptyView = emptyView
        } else {
            // Builds the same collapsed layout as buildSections.
            billhouseList.addAll(result.billhouse)
            for (i in result.billhouse.indices) {
                var  section = LivingPayMessageSection(true, result.billhouse[i].roomName)
                sections.add(section)
                if (result.billhouse[i].monthList.size <=3) {
                    for (j in result.billhouse[i].monthList.indices)  {
                        var  xx = LivingPayMessageSection(result.billhouse[i].monthList[j], false,i,false)
                        sections.add(xx)
                    }
                } else {
                for (j in 0 until 3) {
                    if (j == 2) {
                        var  xx = LivingPayMessageSection(result.billhouse[i].monthList[j], true,i,false)
                        sections.add(xx)
                    } else {
                        var  xx = LivingPayMessageSection(result.billhouse[i].monthList[j], false,i,false)
                        sections.add(xx)
                    }
                }
                }
            }
            adapter.notifyDataSetChanged()
        }

    }

    override fun getLivingPayMessageFailed(errorMessage: String?, errorCode: Int) {
      // Both the message and the code go to failCode from BaseActivity.
      failCode(errorMessage,errorCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay_message)
        // Attached before the request below so the callbacks reach this view. It is detached in
        // onDestroy.
        presenter.attachView(this)
        img_living_pay_message_close.setOnClickListener { finish() }
        rcy_living_messsage.layoutManager = LinearLayoutManager(this)
        rcy_living_messsage.adapter = adapter
        // Inflated against the list's parent with attachToRoot false, so it gets layout params but
        // the adapter decides where it is shown.
        var parent  =  rcy_living_messsage.parent as ViewGroup
        emptyView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        emptyIcon = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyTip = emptyView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyIcon.visibility = View.GONE
        emptyTip.setText("\u5f53\u524d\u65e0\u8d26\u5355\u4fe1\u606f")
        // The request is sent with option set to 1 alongside the stored userid.
        requestParams.put("option","1")
        presenter.getLivingPayMessage(userid, requestParams)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.line_living_pay_message_more -> {
                    // Month entries expose a separate "more" view that opens the detail screen.
                    // The month is passed as a Serializable extra under the key livingMessage.
                    var  livingPayMessage: LivingPayBean.BillhouseBean.MonthListBean
                    var  message = adapter.getItem(position) as LivingPayMessageSection
                    livingPayMessage = message.t
                    var bundle = Bundle()
                    bundle.putSerializable("livingMessage",livingPayMessage)
                    var  intent = Intent(this,LivingPayMessageShowActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.line_pay_message_more -> {
                    var  message = adapter.getItem(position) as LivingPayMessageSection
                    Logger.e("message.header==${message.header}")
                    // sections is cleared before either branch, and both branches rebuild it from
                    // billhouseList.
                    var  a = billhouseList
                    sections.clear()
                    // Toggle on the last month collapses again, otherwise expand all months
                    if (message.t == a[message.headerId].monthList.last()) {
                        buildSections(billhouseList)
                    } else {
                    // Expands every house, not just the clicked one. With 5 months this gives a
                    // header plus all 5, so 6 sections. The last month carries both the toggle
                    // flag and a true fourth argument, and clicking it matches the last-month
                    // check, which collapses the list again.
                    for (i in a.indices) {
                        var  section = LivingPayMessageSection(true, a[i].roomName)
                        sections.add(section)
                        // Houses with 3 or fewer months look the same in both layouts and have no
                        // toggle.
                        if (a[i].monthList.size <=3) {
                            for (j in a[i].monthList.indices) {
                                var  xx = LivingPayMessageSection(a[i].monthList[j], false,i, false)
                                sections.add(xx)
                            }
                        } else {
                        for (j in a[i].monthList.indices) {
                            if(j == a[i].monthList.lastIndex) {
                                var  xx = LivingPayMessageSection(a[i].monthList[j], true, i, true)
                                sections.add(xx)
                            } else {
                                var  xx = LivingPayMessageSection(a[i].monthList[j], false, i, false)
                                sections.add(xx)
                            }
                        }
                        }
                    }
                    adapter.notifyDataSetChanged()
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops presenter callbacks from reaching a destroyed activity.
        presenter.detachView()
    }
}
