/*
 * Lets the user pick a community in a city passed in by the caller by searching with typed
 * keywords, then returns the picked community as the activity result. Each non-empty text change
 * sends the city and the current text to the presenter, and results come back through
 * getCommunitySuccess or getCommunityFailed. Success refills communitymessage, the list the
 * adapter was built with, and tapping a row returns that row's id and name. The presenter is
 * attached in onCreate after the list is set up and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.IdentificationCityVillages
import com.dorvelio.xqwk.bean.IdentificationGetVillagesBean
import com.dorvelio.xqwk.mvp.presenter.IdentificationCommunityPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationCommunityView
import com.dorvelio.xqwk.ui.adapter.IdentificationGetCommunityAdapter
import com.dorvelio.xqwk.util.ErrorStatus
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_identification_register_search.*

class IdentificationRegisterSearchActivity : BaseActivity(), IdentificationCommunityView.View {

    // Set from the "city" extra in onCreate before the text listener exists, so every query has a
    // value.
    private lateinit var cityData: String

    var number = 0

    // Changed in place with clear and addAll, then the adapter is notified.
    private var communitymessage = mutableListOf<IdentificationGetVillagesBean>()

    lateinit var multipleStatusView: MultipleStatusView

    // Inflated in onCreate and handed to the adapter only when a search returns no villages.
    private var notDataView: View? = null

    private lateinit var empty: ImageView

    private lateinit var enptyTip: TextView

    private var emptyTitle: TextView? = null



    // Lazy, so it is first built at bindToRecyclerView in onCreate.
    private val communityAdapter by lazy { IdentificationGetCommunityAdapter(this, communitymessage) }


    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {

            // With an empty list there is no row to read, so the tap is ignored and no result is
            // set.
            if (communitymessage.size == 0){
                return
            }else{
                val intent = Intent()
                // The id is sent as a String, so both extras are read back as strings.
                intent.putExtra("CommunityID", communitymessage[position].id.toString())
                intent.putExtra("CommunityName", communitymessage[position].name)
                setResult(RESULT_OK, intent)
                finish()
                return
            }
        }

    }

    private val getCommunityPresenter by lazy { IdentificationCommunityPresenterImpl() }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun getCommunityFailed(errorMessage: String?, errorCode: Int) {
        // A network error switches the status view to its no-network state, while any other error
        // shows a toast. The message is logged in both cases.
        if (errorCode == ErrorStatus.NETWORK_ERROR) {
            multipleStatusView.showNoNetwork()
        } else {
           showToastCenter("请将信息补充完整")
        }
        Log.i("TAG", "获取数据失败 ：errorMessage=$errorMessage")
    }

    override fun getCommunitySuccess(result: IdentificationCityVillages) {

        // Clearing first makes each success replace the old matches instead of adding to them.
        communitymessage.clear()
        val villagesList = result.data.villages
        communitymessage.addAll(villagesList)

        nofityAdapter()

        Log.i("TAG", "获取数据成功 ：result=$result")
    }

    fun nofityAdapter() {


        // The empty view is set only when nothing matched, and the adapter is then refreshed
        // either way.
        if (communitymessage.size == 0) {
            communityAdapter.setEmptyView(notDataView)
        }
        communityAdapter.notifyDataSetChanged()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_register_search)

        multipleStatusView = findViewById(R.id.multiple_status_view)


        findViewById<ImageView>(R.id.img_identification_back).setOnClickListener(backClickListener)

        val intent = intent
        val bundle = intent.getExtras()
        cityData = bundle.get("city").toString()

        communityAdapter.bindToRecyclerView(rcy_community)
        communityAdapter.onItemClickListener = itemClickListener

        getCommunityPresenter.attachView(this)

        // The parent is passed only so the empty view gets matching layout params, and it is not
        // attached here.
        val parent = rcy_community.getParent() as ViewGroup
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, parent, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        // The icon is hidden so the empty view shows only the hint text.
        empty.setVisibility(View.GONE)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.setText("不存在该关键字的小区名称，请输入正确的小区名称关键字")

        val recyclerView = findViewById<RecyclerView>(R.id.rcy_community)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = communityAdapter


        edit_coummity_search.addTextChangedListener(object  :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Each keystroke that leaves text starts a new query, so typing "ab" sends "a" and
                // then "ab".
                if (s != null && s.toString()!=""){
                    Logger.e("s = 6"+s+"6")
                    getCommunityPresenter.getCommunity(cityData, s.toString())
                }
                // Clearing the field empties the list locally with no query, and no empty view is
                // set on this path.
                if (s.toString() ==""){
                    communitymessage.clear()
                    communityAdapter.notifyDataSetChanged()
                    return
                }
            }
        })


    }

    private val backClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.img_identification_back -> finish()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Matches the attachView call in onCreate.
        getCommunityPresenter.detachView()
    }

    // Switches the status view to loading, and dismissLoading switches it back to the content.
    override fun showLoading() {
        multipleStatusView.showLoading()
    }
}
