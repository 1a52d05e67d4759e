/*
 * Lists the user's cars and their month-card entries, and opens a prepay screen when an entry is
 * tapped. On every resume the activity asks the presenter for the card list, using the stored user
 * id. The presenter answers through the success, failure and loading callbacks below. Success
 * rebuilds the shared monthCardPerpaidMessage list in place, and the lazily built adapter displays
 * that list. The presenter is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.more_car_prepaid

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.MonthCardPrepaidBean
import com.dorvelio.xqwk.mvp.presenter.MonthCardPrepaidPersenter
import com.dorvelio.xqwk.mvp.vieww.MonthCardPrepaidView
import com.dorvelio.xqwk.ui.activity.car_identifi.CarOwnerIdentifiActivity
import com.dorvelio.xqwk.ui.adapter.MonthCardPrepaidAdapter
import com.dorvelio.xqwk.ui.adapter.message.MonthCardPrepaidRcySection
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_month_card_prepaid_first.*

class MonthCardPrepaidFirstActivity : BaseActivity(), MonthCardPrepaidView.View {
    lateinit var multipleStatusView : MultipleStatusView


    // 用户id
    private var userid by Preference("userid", "")

    private lateinit var nullCarIdentifiText: TextView

    private var notDataView: View? =null
    private lateinit var enptyTip: TextView

    private var backImage: ImageView?=null

    private val mMonthCardPrepaidPersenter by lazy { MonthCardPrepaidPersenter() }
    // The adapter holds this exact list instance, so it must be changed in place with clear and
    // add; assigning a new list would leave the adapter showing the old one.
    private var monthCardPerpaidMessage: MutableList<MonthCardPrepaidRcySection> = mutableListOf()

    // Built on the first getAdapter call, which happens in onCreate when the RecyclerView gets its
    // adapter.
    private val adapterLazy = lazy { MonthCardPrepaidAdapter(this, monthCardPerpaidMessage) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_card_prepaid_first)


        img_month_card_back.setOnClickListener(clickListener)
        btn_monthcard_payment_ok.setOnClickListener(clickListener)
        multipleStatusView = findViewById(R.id.multiple_status_month_car_view)
        getMonthCardPrepaidPresenter().attachView(this)
        nullCarIdentifiText = TextView(this)

        rcy_month_card_prepaid.layoutManager = LinearLayoutManager(this)
        rcy_month_card_prepaid.adapter = getAdapter()
        // Inflated with the parent only for layout params and not attached, because it is handed
        // to the adapter as its empty view when the car list comes back empty.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_month_card_prepaid.parent as ViewGroup, false)
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv)
        enptyTip.text = "此功能针对认证通过的车辆开启，你当前没有认证任何车辆"

        // The child-click position i indexes straight into monthCardPerpaidMessage, and fields of
        // that section's t are copied into the Bundle as strings; parkid and fees go through
        // toString.
        getAdapter().onItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, i: Int) {
                var intent = Intent(this@MonthCardPrepaidFirstActivity, MonthCardPrepaidActivity::class.java)
                var bundle = Bundle()

                bundle.putString("carno", monthCardPerpaidMessage[i].t.carno)
                bundle.putString("parkingname", monthCardPerpaidMessage[i].t.parkingname)
                bundle.putString("indate", monthCardPerpaidMessage[i].t.indate)
                bundle.putString("parkid", monthCardPerpaidMessage[i].t.parkid.toString())
                bundle.putString("fees", monthCardPerpaidMessage[i].t.fees.toString())

                // putIntegerArrayList needs an ArrayList, so the months list is copied into one
                // first.
                var monthArray = ArrayList<Int>()
                monthArray.addAll(monthCardPerpaidMessage[i].t.months as MutableList<Int>)
                bundle.putIntegerArrayList("monthlyinfo", monthArray)
                intent.putExtras(bundle)

                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        // Requesting on every resume reloads the list when the user comes back from the prepay or
        // identification screens.
        getMonthCardPrepaidPresenter().getMonthCardPrepaid(userid)
        super.onResume()
    }

    private fun initEmptyView() {
        nullCarIdentifiText = TextView(this)
        multipleStatusView = findViewById(R.id.multiple_status_month_car_view)
        multipleStatusView.showEmpty()
        nullCarIdentifiText = multipleStatusView.findViewById(R.id.empty_view_tv)
        nullCarIdentifiText.text = "您当前没有认证任何车辆"
    }

    // As a property, this listener is created when the activity is constructed, so it already
    // exists when onCreate assigns it to the two views.
    private val clickListener = View.OnClickListener { view: View ->
        when (view.id) {
            R.id.img_month_card_back -> {
                finish()
            }
            R.id.btn_monthcard_payment_ok -> {
                var intent = Intent(this, CarOwnerIdentifiActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun getMonthCardPrepaidFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getMonthCardPrepaidSuccess(result: MonthCardPrepaidBean) {
        // Cleared first so that repeated resumes do not stack duplicate rows.
        monthCardPerpaidMessage.clear()
        if(result.data.carlist.isEmpty()){
            getAdapter().setEmptyView(notDataView)
        } else {
            with(result.data.carlist){
                for (i in indices) {
                    // Status 0 passes false as the last argument, and any other status passes
                    // true.
                    if(result.data.carlist[i].status == 0) {
                        var section = MonthCardPrepaidRcySection(true,result.data.carlist[i].carno,false)
                        monthCardPerpaidMessage.add(section)
                    } else {
                        var section = MonthCardPrepaidRcySection(true,result.data.carlist[i].carno,true)
                        monthCardPerpaidMessage.add(section)
                    }

                    // Each monthlyinfo entry becomes its own section right after its car's
                    // section. For example, two cars with two entries each give six items: car,
                    // entry, entry, car, entry, entry.
                    if(!this[i].monthlyinfo.isEmpty()) {
                        for (j in 0..this[i].monthlyinfo.size -1) {
                            val monthlyinfoBean = this[i].monthlyinfo[j]
                            val section_son = MonthCardPrepaidRcySection(monthlyinfoBean)
                            monthCardPerpaidMessage.add(section_son)
                        }
                    }

                    // Runs once per car inside the loop, so the list refreshes after each car's
                    // sections are added.
                    getAdapter().notifyDataSetChanged()
                }

            }
        }
    }


    private fun getMonthCardPrepaidPresenter() :MonthCardPrepaidPersenter = mMonthCardPrepaidPersenter

    override fun showLoading() {
        // Shows the dialog from BaseActivity under the tag "load". dismissLoading closes the same
        // instance.
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call made in onCreate.
        getMonthCardPrepaidPresenter().detachView()
    }

    // Reading the lazy value here builds the adapter on first use. Every later call returns that
    // same adapter.
    private fun getAdapter(): MonthCardPrepaidAdapter = adapterLazy.value
}
