/*
 * Shows parking lots near either the device's first location fix or a lot the user picks from a
 * search dropdown. The activity attaches itself to the presenter as its view and starts Tencent
 * location updates. The first successful fix writes lng/lat into nearbyParkingParams and calls
 * presenter.getNearbyParking. Typing in the search field sends keywords to getNearbyParkingSearch,
 * which fills a suggestion list shown only while the field has focus. Picking a suggestion resets
 * the params to that lot's coordinates and sets isSearch, so the next successful response clears
 * the suggestions. Both lists are cleared and refilled in place because the lazy adapters hold
 * those same list objects.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.NearbyParkingBean
import com.dorvelio.xqwk.bean.NearbyParkingSearchBean
import com.dorvelio.xqwk.mvp.presenter.NearbyParkingPersenter
import com.dorvelio.xqwk.mvp.vieww.NearbyParkingView
import com.dorvelio.xqwk.ui.adapter.NearbyParkingAdapter
import com.dorvelio.xqwk.ui.adapter.NearbyParkingSearchAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.isGPSOPen
import com.dorvelio.xqwk.util.openGPS
import com.dorvelio.xqwk.util.showToastCenter

class NearbyParkingActivity : BaseActivity(), NearbyParkingView.View, TencentLocationListener {


    private var emptyView: View? = null
    private lateinit var emptyImage: ImageView
    private lateinit var emptyTipView: TextView

    /**
     * Set true when a suggestion is picked; the next successful nearby-parking response reads it
     * to clear the dropdown, then resets it to false.
     */
    private var isSearch: Boolean = false

    private lateinit var locationManager: TencentLocationManager
    private lateinit var locationRequest: TencentLocationRequest

    private val presenter: NearbyParkingPersenter by lazy { NearbyParkingPersenter() }
    private var locationStarted = false
    /**
     * One request map is shared by both presenter calls. A location fix adds lng/lat and typing
     * adds keywords, so a search sent after a fix carries all three. Picking a suggestion clears
     * it first.
     */
    private var nearbyParkingParams: HashMap<String, String> = HashMap()
    private var parkingList: MutableList<NearbyParkingBean.ParkinglistBean> = ArrayList()
    /**
     * Lazy, so the adapter is built on first use in onCreate, wrapping the parkingList instance
     * that later refreshes mutate.
     */
    private val nearbyParkingAdapter: NearbyParkingAdapter by lazy { NearbyParkingAdapter(this, parkingList) }

    private var parkingSearchList: MutableList<NearbyParkingSearchBean.ParkingnamelistBean> = ArrayList()
    private val nearbyParkingSearchAdapter: NearbyParkingSearchAdapter by lazy { NearbyParkingSearchAdapter(this, parkingSearchList) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_parking)


        findViewById<ImageView>(R.id.img_nearbypacking_back).setOnClickListener(onClickListener)
        findViewById<ImageView>(R.id.tv_nearby_parking_search_text).setOnClickListener(onClickListener)

        // Attached before location starts, because a fix can call presenter.getNearbyParking from
        // onLocationChanged.
        presenter.attachView(this)
        //初始化定位
        initLocation()
        // Updates were already requested in initLocation. The permission result only decides
        // between showLocation (granted) and the OpenSetting prompt (denied).
        RxPermissions(this).request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe {
                    if (it) {
                        showLocation()
                    } else {
                        OpenSetting(this, "是否去设置中打开定位权限？")
                    }
                }
        openGPS(this)

        //添加头布局
        nearbyParkingAdapter.addHeaderView(createHeaderView())

        findViewById<RecyclerView>(R.id.rcy_nearby_packing).run {
            layoutManager = LinearLayoutManager(this@NearbyParkingActivity)
            adapter = nearbyParkingAdapter
        }
        //添加空视图
        emptyView = layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.rcy_nearby_packing).parent as ViewGroup, false)
        // Inflated against the list's parent for layout params but not attached (false).
        // refreshParkingList installs it only when the list has no items.
        emptyImage = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyTipView = emptyView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyImage.visibility = View.GONE
        emptyTipView.text = "附近暂无车场信息"

        findViewById<RecyclerView>(R.id.rcy_edit_nearby_packing).run {
            // Makes the suggestion list draw above the main parking list it overlaps.
            bringToFront()//把这个放在本Item最前面
            layoutManager = LinearLayoutManager(this@NearbyParkingActivity)
            adapter = nearbyParkingSearchAdapter
        }
        nearbyParkingSearchAdapter.setOnItemClickListener(onItemClickListener)

        // The suggestion dropdown is visible only while the search field has focus.
        findViewById<EditText>(R.id.edit_search_parking_name).setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                findViewById<RecyclerView>(R.id.rcy_edit_nearby_packing).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rcy_edit_nearby_packing).visibility = View.GONE
            }
        }
        //设置监听来设置搜索
        findViewById<EditText>(R.id.edit_search_parking_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An emptied field clears the suggestions locally. onTextChanged still sends a
                // request with empty keywords.
                if (s.toString().isEmpty()) {
                    //清空搜索框信息
                    parkingSearchList.clear()
                    nearbyParkingSearchAdapter.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // A request goes out on every text change. Typing "ab" sends keywords "a" and then
            // "ab", and each success replaces the whole suggestion list.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                nearbyParkingParams.put("keywords", s.toString())
                presenter.getNearbyParkingSearch(nearbyParkingParams)
            }

        })
    }


    private fun createHeaderView(): View = layoutInflater.inflate(R.layout.item_nearby_parking_head, findViewById<RecyclerView>(R.id.rcy_nearby_packing).parent as ViewGroup, false)


    /**
     * Shared by the back button, which finishes the activity, and the search icon, which only
     * shows a hint toast.
     */
    private val onClickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_nearbypacking_back -> {
                finish()
            }
            R.id.tv_nearby_parking_search_text -> {
                showToastCenter(this, "请在搜索框中选择车场")
            }
        }
    }

    /**
     * 搜索Item子项点击事件
     */
    private val onItemClickListener =
        BaseQuickAdapter.OnItemClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
            nearbyParkingParams.clear()
            // Clearing first drops keywords and the device coordinates. The request then carries
            // only the chosen lot's lng and lat, taken by position from parkingSearchList.
            nearbyParkingParams.put("lng", parkingSearchList[position].lng)
            nearbyParkingParams.put("lat", parkingSearchList[position].lat)
            presenter.getNearbyParking(nearbyParkingParams)
            // The flag is read when the response arrives, not during this call.
            isSearch = true
        }


    override fun onDestroy() {
        super.onDestroy()
        // Stops location callbacks into a destroyed activity, then detaches the presenter view.
        locationManager.removeUpdates(this)
        presenter.detachView()
    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

    }

    /**
     * This acts as a one-shot listener. Both branches remove updates, so only the first callback
     * counts, and a failed first fix sends no request.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (TencentLocation.ERROR_OK == error) {
            nearbyParkingParams.put("lng", location?.longitude.toString())
            nearbyParkingParams.put("lat", location?.latitude.toString())
            presenter.getNearbyParking(nearbyParkingParams)
            locationManager.removeUpdates(this)
        } else {
            locationManager.removeUpdates(this)
        }
    }

    /**
     * 显示定位
     */
    fun showLocation() {
        if (!isGPSOPen(this)) {
            openGPS(this)
            locationStarted = true
            locationManager.requestLocationUpdates(locationRequest, this)
        }
    }


    /**
     * Uses request level 0 with a 3000 ms interval. Updates start immediately on creation, before
     * the permission result.
     */
    private fun initLocation() {
        // 创建请求对象
        locationRequest = TencentLocationRequest.create()
                .setRequestLevel(0).setInterval((3000).toLong())
        locationManager = TencentLocationManager.getInstance(this)
        locationManager.requestLocationUpdates(locationRequest, this);
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun getNearbyParkingFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getNearbyParkingSuccess(result: NearbyParkingBean) {
        result.run {
            // Only code 0 updates the screen. Any other code is ignored without feedback.
            if (code == 0) {
                if (isSearch) {
                    parkingSearchList.clear()
                    nearbyParkingSearchAdapter.notifyDataSetChanged()

                    isSearch = false
                }

                // The list is cleared and refilled rather than reassigned, because the adapter
                // holds this same list instance.
                parkingList.clear()
                parkingList.addAll(parkinglist)
                refreshParkingList()
            }
        }
    }

    /**
     * 刷新车场列表，无数据时显示空视图
     */
    private fun refreshParkingList() {
        nearbyParkingAdapter.notifyDataSetChanged()
        // The empty view is installed only when the refreshed list has no items.
        if (parkingList.size == 0) nearbyParkingAdapter.setEmptyView(emptyView)
    }

    override fun getNearbyParkingSearchSuccess(result: NearbyParkingSearchBean) {
        result.run {
            // Replaces the suggestions with the response; an empty parkingnamelist leaves the
            // dropdown empty.
            parkingSearchList.clear()
            if (parkingnamelist.isNotEmpty()) {
                parkingSearchList.addAll(parkingnamelist)
            }
            nearbyParkingSearchAdapter.notifyDataSetChanged()
        }
    }

    override fun getNearbyParkingSearchFailed(errorMessage: String?, errorCode: Int) {

    }
}
