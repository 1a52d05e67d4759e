/*
 * Shows a paged list of rental and sale house listings with filters for house type, cost, deal
 * type, room, hall and toilet counts, district and keyword. Every filter writes into
 * putjasonHashMap, and requestRentingList turns that map into the "searchargs" JSON sent through
 * the presenter. Region data for the district picker is read from an asset on a worker thread
 * started through mHandler, and canShow gates that picker until the data is ready. The location
 * listener fills in the starting district. getRentingSuccess either replaces the list or appends a
 * page, depending on the flag the last request set.
 */
package com.dorvelio.xqwk.ui.activity.renting

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.JsonBean
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.mvp.presenter.RentingMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.ui.adapter.RentingAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_renting.*
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONArray
import org.json.JSONObject

/**
 * 租房
 */
class RentingActivity : BaseActivity(), TencentLocationListener,RentingMessageView.View {

    //定位用
    private lateinit var locationRequest: TencentLocationRequest
    /**
     * Assigned in startLocationUpdates just before updates are requested, so the location
     * callbacks below can use it to stop updates.
     */
    private lateinit var mLocationManager: TencentLocationManager

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * Handles one fix only: success or failure both remove the listener. The district goes into
     * the filter map without a new request, so it only applies from the next requestRentingList
     * call onward.
     */
    override fun onLocationChanged(location: TencentLocation?, errCode: Int, reason: String?) {
        //在回调函数中获取到了位置信息tencentLocation，同时错误码error为“0”
        if (errCode == TencentLocation.ERROR_OK) {
            if (location != null) {
                tv_renting_location.text = location.city + location.district

                putjasonHashMap.put("district", location.district)

                mLocationManager.removeUpdates(this)
            }
        } else {
            //定位失败
            tv_renting_location.text = "定位失败"

            mLocationManager.removeUpdates(this)
        }
    }

    /**
     * Codes for mHandler: LOAD starts the worker thread, READY sets canShow, and PARSE_FAILED
     * shows a toast.
     */
    private val MSG_LOAD_CITIES = 1
    private val MSG_CITIES_READY = 2
    private val MSG_PARSE_FAILED = 3

    //处理地区数据的线程
    private var thread: Thread? = null

    //判断城市数据第一次读取时能否显示在控件上
    private var canShow = false

    /**
     * Provinces parsed from the asset. options2Items holds their names, rebuilt each time the
     * region picker opens. options3Items holds city names per province, and options4Items holds
     * district lists per city per province. The worker thread fills these, and the main thread
     * reads them only after canShow is set.
     */
    private var options1Items: ArrayList<JsonBean> = ArrayList()
    private var options2Items: ArrayList<String> = ArrayList()
    private val options3Items: ArrayList<List<String>> = ArrayList()
    private val options4Items: ArrayList<List<List<String>>> = ArrayList()

    //搜索关键字
    private var keywords: String? = null

    //判断是否下拉刷新
    private var isRefresh = false

    //判断用户是否登录
    private var userid: String by Preference("userid", "")
    //判断会员是否可以发布信息
    private var userstatue: String by Preference("userStatue", "")

    /**
     * Both are set in the item click listener from the clicked listing's dealtype (1 or 2), just
     * before they are written into the bundle.
     */
    private lateinit var typeCostString: String
    private lateinit var dealType: String

    //下拉刷新
    private val onRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        // Pull-to-refresh shows the spinner, resets page to 1 and requests with the refresh flag,
        // so the results replace the list instead of being appended.
        override fun onRefresh() {
            val swipe = findViewById<SwipeRefreshLayout>(R.id.switch_layout_renting)
            swipe.setRefreshing(true)
            page = 1
            requestRentingList(page.toString(),true)

        }
    }

    //页数
    private var page: Int = 1
    //判断是住宅、写字楼、商业店铺、厂房
    private var isChooseHouseType: Boolean = false
    //费用
    private var isCostChoose: Boolean = false
    //租售
    private var isChooseSellType: Boolean = false
    //选择房子类型
    private var houseTypeIndex = 0
    /**
     * Last chosen picker positions, used to preselect the wheels when a picker reopens. Position 0
     * is always the "不限" entry, which means no restriction.
     */
    private var roomNum = 0
    private var hallNum = 0
    private var toiletNum = 0
    private var costIndex = 0
    private var sellTypeIndex = 0
    //房子类型
    private var houseType: MutableList<String> = mutableListOf("不限", "住宅", "写字楼", "商业店铺", "厂房")
    //室数
    private var roomType: MutableList<String> = mutableListOf("不限", "1", "2", "3", "4", "5", "6", "7")
    //厅数
    private var roomTwoType: MutableList<String> = mutableListOf("不限", "0", "1", "2", "3", "4", "5")
    //租售
    private var sellType: MutableList<String> = mutableListOf("不限", "出租", "出售")
    //费用
    private var moneyType: MutableList<String> = mutableListOf("不限", "1000以下", "2000-3000", "3000-5000", "5000以上")
    //传给后台的参数
    private var putjasonHashMap: HashMap<String, String> = HashMap()

    // 房子类型、费用、租售共用的选择框
    var rentingOption: OptionsPickerView<String>? = null
    // 室、厅、卫选择框
    var roomOption: OptionsPickerView<String>? = null

    //管理租房的Persenter
    private val rentingMessagePersenter: RentingMessagePersenter by lazy { RentingMessagePersenter() }
    //租房请求参数
    private var requestParams: HashMap<String,String> = HashMap()
    /**
     * The same list object is handed to the adapter, so getRentingSuccess changes what is shown
     * just by mutating this list and notifying.
     */
    private var rentingMessage: MutableList<RentingMessageBean.HouseinfolistBean> = ArrayList()
    /**
     * Built lazily on first use in onCreate, around the rentingMessage list above.
     */
    private val mAdapter:RentingAdapter by lazy { RentingAdapter(this,rentingMessage) }
    //传给后台的参数
    private lateinit var searchargsObject: JSONObject

    //空布局
    private var notDataView: View? = null
    /**
     * Both come from the empty-state layout inflated in onCreate.
     */
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView

    /**
     * 读取并整理地区数据，在工作线程中执行
     */
    private fun loadCityData() {
        // Runs on the worker thread. If parsing fails, the result is whatever parsed before the
        // error, possibly an empty list.
        options1Items = parseData(getJson(
                this,
                "province.json"
        ))

        // Builds, for each province, its city names and one district list per city.
        options1Items.forEachIndexed { index, bean ->
            val options2Items01 = ArrayList<String>()
            val options3Items01 = ArrayList<List<String>>()
            if (bean.city != null) {
                for (i in 0 until bean.city!!.size) {//遍历该省份的所有城市
                    val beanCityName = bean.city?.get(i)
                    options2Items01.add(beanCityName?.name.toString())
                    val cityList2 = ArrayList<String>()
                    // A city with no districts gets a single empty string, so the third wheel
                    // still has an entry. Example: area [] becomes [""], and the label then shows
                    // only the city.
                    if (bean.city?.get(i)?.area == null || bean.city?.get(i)?.area?.isEmpty()!!) {
                        cityList2.add("")
                    } else {
                        cityList2.addAll(bean.city?.get(i)?.area!!)
                    }
                    options3Items01.add(cityList2)
                }
                // Entries are added only for provinces whose city list is non-null.
                options3Items.add(options2Items01)
                options4Items.add(options3Items01)
            }
        }
        // Tells the main thread the lists are filled. canShow is set in handleMessage, not here.
        mHandler.sendEmptyMessage(MSG_CITIES_READY)
    }

    /**
     * One listener is shared by every clickable view registered in onCreate and dispatches on the
     * view id.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            //房间数
            R.id.line_renting_room_select -> {
                // Preselects the last positions, then sets the data. roomTwoType supplies both the
                // hall and the toilet wheels.
                roomOption?.let {
                    it.setSelectOptions(roomNum, hallNum, toiletNum)
                }
                roomOption?.let {
                    it.setNPicker(roomType, roomTwoType, roomTwoType)
                }
                roomOption?.show()

            }
            //房子类型
            R.id.line_renting_house_select -> {

                // rentingOption is shared by three filters. The flag set below tells its select
                // listener which filter this pick belongs to, and the listener clears it after
                // handling.
                rentingOption?.let {
                    it.setSelectOptions(houseTypeIndex)
                }
                rentingOption?.let {
                    it.setPicker(houseType)
                }
                rentingOption?.show()

                isChooseHouseType = true

            }
            //费用
            R.id.line_renting_roommoney_select -> {

                rentingOption?.let {
                    it.setSelectOptions(costIndex)
                }
                rentingOption?.let {
                    it.setPicker(moneyType)
                }
                rentingOption?.show()

                isCostChoose = true

            }
            //租售
            R.id.line_renting_selltype_select -> {

                rentingOption?.let {
                    it.setSelectOptions(sellTypeIndex)
                }
                rentingOption?.let {
                    it.setPicker(sellType)
                }
                rentingOption?.show()

                isChooseSellType = true
            }
            //点击关闭此Activity
            R.id.img_renting_close -> {
                finish()
            }
            //点击定位的城市
            R.id.line_renting_location -> {
                //canShow转完毕后由线程修改
                if (canShow) {
                    try {
                        showPickerView()
                    } catch (e: Exception) {

                    }

                }
            }
            //点击发布按钮判断是否可以发布
            R.id.tv_renting_add -> {


                // Only the stored status "1" may open the publish screen.
                if (userstatue == "1") {
                    val mIntent = Intent(this@RentingActivity, RentingHouseMessageActivity::class.java)
                    startActivity(mIntent)
                } else {
                    showToastCenter("您暂无发布权限")
                }
            }
        }
    }

    /**
     * Joins the asset's lines with no separators. Read errors are logged and the text read so far
     * is returned. The reader is closed in finally, but a failing open happens before the try and
     * propagates to the caller.
     */
    fun getJson(context: Context, fileName: String): String {
        val stringBuilder = StringBuilder()
        val assetManager = context.assets
        val bf = BufferedReader(
                InputStreamReader(
                        assetManager.open(fileName)
                )
        )
        try {
            var line: String?
            do {
                line = bf.readLine()
                if (line == null) break
                stringBuilder.append(line)
            } while (true)

        } catch (e: Exception) {
            e.printStackTrace()

        } finally {
            bf.close()

        }

        return stringBuilder.toString()
    }

    /**
     * Converts each element of a JSON array into a JsonBean with Gson. On any exception it posts
     * MSG_PARSE_FAILED and returns the beans collected up to that point.
     */
    fun parseData(result: String): ArrayList<JsonBean> {
        val detail = ArrayList<JsonBean>()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson(
                        data.optJSONObject(i).toString(),
                        JsonBean::class.java
                )
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mHandler.sendEmptyMessage(MSG_PARSE_FAILED)
        }

        return detail
    }


    /**
     * Created during activity construction on the main thread, so handleMessage runs there even
     * when the worker thread posts to it.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val what = msg.what
            if (what == MSG_LOAD_CITIES) {
                // The null check means only one loading thread is ever started, even if
                // MSG_LOAD_CITIES arrives again.
                if (null == thread) {
                    //工作线程去读取文件而不是主线程UI线程
                    thread = Thread(Runnable {
                        loadCityData()
                    })
                    thread!!.start()
                }

            } else if (what == MSG_CITIES_READY) {

                //城市数据已就绪，可以弹出地区选择框
                canShow = true

            } else if (what == MSG_PARSE_FAILED) {

                Toast.makeText(
                        this@RentingActivity,
                        "Parse Failed",
                        Toast.LENGTH_SHORT
                ).show()

            }
        }
    }

    /**
     * Each of the three wheel positions maps to a filter key. Position 0 removes the key; any
     * other position stores the wheel's label. Example: picking (2, 1, 0) stores room "2" and hall
     * "0", and removes toilet. The positions are then remembered and page 1 is requested as a
     * refresh.
     */
    fun initRoomOptionPicker() {
        roomOption = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val list = mutableListOf(options1, option2, options3)
            val optionsName = mutableListOf("room", "hall", "toilet")

            list.forEachIndexed { index, i ->
                if (i != 0) {
                    if (index == 0) {
                        putjasonHashMap.put(optionsName[index], roomType[i])
                    } else {
                        putjasonHashMap.put(optionsName[index], roomTwoType[i])
                    }
                } else {
                    putjasonHashMap.remove(optionsName[index])
                }

            }

            roomNum = options1
            hallNum = option2
            toiletNum = options3

            //点击刷新房源列表
            requestRentingList("1", true)

        }
        ).setLayoutRes(R.layout.dialog_identification_select_building,
                CustomListener { v ->
                    //自定义布局中的控件初始化及事件处理
                    val btn_ok = v?.findViewById<View>(R.id.tv_dialog_select_finish) as TextView
                    // The custom finish button calls returnData, which fires the select listener
                    // above, and then closes the dialog.
                    btn_ok.setOnClickListener(View.OnClickListener {
                        roomOption?.returnData()
                        roomOption?.dismiss()
                    })

                })
                .setLabels("室", "厅", "卫")//设置选择的三级单位
                .isCenterLabel(true)
                .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build<String>()

    }

    /**
     * 弹出区域选择框
     */
    private fun showPickerView() {
        // A new picker is built on every open. Choosing province p, city c and district d shows
        // the city name plus the district, stores the district as a filter and refreshes from page
        // 1.
        var pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->

            tv_renting_location.text = options3Items[options1][option2] + options4Items[options1][option2][options3]
            putjasonHashMap.put("district", options4Items[options1][option2][options3])

            requestRentingList("1", true)

        }
        ).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .build<String>()

        // Cleared first so repeated opens do not append the province names again.
        options2Items.clear()
        options1Items.forEach {
            options2Items.add(it.name.toString())
        }

        pvOptions?.setPicker(options2Items, options3Items, options4Items)

        pvOptions?.show()

    }

    /**
     * Presenter loading callbacks drive the swipe layout's spinner.
     */
    override fun showLoading() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.switch_layout_renting)
        swipe.setRefreshing(true)
    }

    override fun dismissLoading() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.switch_layout_renting)
        swipe.setRefreshing(false)
    }

    /**
     * Order matters here: the view must be attached to the presenter and the adapter set before
     * the first requestRentingList. City loading is started early so it can run while location and
     * the list load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting)

        img_renting_close.setOnClickListener(clickListener)
        line_renting_location.setOnClickListener(clickListener)
        tv_renting_add.setOnClickListener(clickListener)
        line_renting_room_select.setOnClickListener(clickListener)
        line_renting_house_select.setOnClickListener(clickListener)
        line_renting_selltype_select.setOnClickListener(clickListener)
        line_renting_roommoney_select.setOnClickListener(clickListener)

        //绑定Persenter
        rentingMessagePersenter.attachView(this)

        rcy_renting.layoutManager = LinearLayoutManager(this)
        rcy_renting.adapter = mAdapter

        //工作线程去读取文件而不是主线程UI线程
        mHandler.sendEmptyMessage(MSG_LOAD_CITIES)

        //申请定位权限
        val rxPermission = RxPermissions(this)
        // If permission is denied, the user is sent to OpenSetting with the prompt. Location
        // updates are started regardless of the result.
        rxPermission.request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )
                .subscribe { permission ->
                    if (!permission) {
                        OpenSetting("是否去设置中打开定位权限？")
                    }

                }

        val inflater = layoutInflater
        // Inflated against the recycler's parent for layout params but not attached.
        // getRentingSuccess installs it when the list ends up empty.
        notDataView = inflater.inflate(R.layout.empty_view, rcy_renting.parent as ViewGroup, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        empty.visibility = View.GONE
        enptyTip.setText("暂无房源信息")


        startLocationUpdates()

        initRoomOptionPicker()
        initRentingOptionPicker()

        // Initial load of page 1. The location district is usually not in the filter yet, because
        // it arrives later through the callback.
        requestRentingList("1", true)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@RentingActivity,RentingShowActivity::class.java)

            // The codes 1 to 4 match positions 1 to 4 of houseType, which is also the number the
            // house-type filter sends.
            val housetypeString = when(rentingMessage[position].housetype) {
                1 -> "住宅"
                2 -> "写字楼"
                3 -> "商业店铺"
                4 -> "厂房"
                else -> ""
            }

            // Deal type 1 is rent, with a monthly price unit; 2 is sale, with a 万 unit. These
            // match the dealtype filter values.
            when(rentingMessage[position].dealtype) {
                1 ->{
                    dealType = "出租"
                    typeCostString = "元/月"
                }

                2 -> {
                    dealType = "出售"
                    typeCostString = "万"
                }
            }

            val bundle = Bundle()
            bundle.putString("title",rentingMessage[position].title)
            // Keeps only the first ten characters of createtime.
            bundle.putString("createtime",rentingMessage[position].createtime!!.substring(0,10))
            bundle.putString("cost",rentingMessage[position].cost.toString() + typeCostString)

            bundle.putString("room",rentingMessage[position].room.toString() + "室" + rentingMessage[position].hall + "厅" + rentingMessage[position].toilet + "卫")
            bundle.putString("acreage",rentingMessage[position].acreage.toString())
            bundle.putString("housetype",housetypeString)
            bundle.putString("dealtype",dealType)
            bundle.putString("floor",rentingMessage[position].floor)
            bundle.putString("orientation",rentingMessage[position].orientation)
            bundle.putString("address",rentingMessage[position].address)
            // The "district" extra carries the listing's description field.
            bundle.putString("district",rentingMessage[position].description)
            bundle.putString("mobile",rentingMessage[position].mobile)
            bundle.putString("contacts",rentingMessage[position].contacts)
            // imagesurl is cast to ArrayList, as putStringArrayList requires.
            bundle.putStringArrayList("images",rentingMessage[position].imagesurl as ArrayList<String>?)
            intent.putExtras(bundle)

            startActivity(intent)
        }

        //加载更多
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Load more asks for the next page without the refresh flag, so getRentingSuccess
            // appends the results.
            page++
            requestRentingList(page.toString(),false)

        },rcy_renting)

        //下拉刷新
        switch_layout_renting.setOnRefreshListener(onRefreshListener)
    }

    /**
     * Shared single-wheel picker. The isChoose flags, checked in the order house type, cost, deal
     * type, decide which filter the picked position updates. House type and deal type send the
     * position itself as the code, for example 2 for 写字楼.
     */
    fun initRentingOptionPicker() {
        rentingOption = OptionsPickerBuilder(this,OnOptionsSelectListener { options1, options2, options3, v ->

            if (isChooseHouseType) {
                if (options1 != 0) {
                    putjasonHashMap.put("housetype", options1.toString())

                } else {
                    putjasonHashMap.remove("housetype")
                }

                houseTypeIndex = options1
                isChooseHouseType = false

            } else if (isCostChoose) {
                // Position 0 clears the cost filter. Positions 1 and 4 send explicit ranges, while
                // 2 and 3 send the label text unchanged, for example "2000-3000".
                when (options1) {
                    0 -> {
                        putjasonHashMap.remove("cost")
                    }
                    4 -> {
                        putjasonHashMap.put("cost", "5000-10000000000")
                    }
                    1 -> {
                        putjasonHashMap.put("cost", "0-1000")
                    }
                    else -> {
                        putjasonHashMap.put("cost", moneyType[options1])
                    }
                }

                costIndex = options1
                isCostChoose = false
            } else if (isChooseSellType) {
                if (options1 != 0) {
                    putjasonHashMap.put("dealtype", options1.toString())

                } else {
                    putjasonHashMap.remove("dealtype")
                }

                sellTypeIndex = options1
                isChooseSellType = false
            }

            //点击完成后刷新列表
            requestRentingList("1", true)

        }).setLayoutRes(R.layout.dialog_identification_select_building,
                CustomListener { v ->
                    //自定义布局中的控件初始化及事件处理
                    val btn_ok = v?.findViewById<View>(R.id.tv_dialog_select_finish) as TextView
                    btn_ok.setOnClickListener(View.OnClickListener {
                        rentingOption?.returnData()
                        rentingOption?.dismiss()
                    })

                }
        ).setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build<String>()
    }

    /**
     * 开始定位
     */
    private fun startLocationUpdates() {
        //创建定位请求
        locationRequest = TencentLocationRequest.create()
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)

        // 创建定位管理器实例
        mLocationManager = TencentLocationManager.getInstance(this)

        // 在创建后，调用此方法开始定位
        val error = mLocationManager.requestLocationUpdates(locationRequest, this)

        // Only the return value 3 produces a toast; any other value is not reported here.
        when (error) {
            3 -> {
                Toast.makeText(this@RentingActivity, "该设备用不了定位系统", Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * 请求租房列表
     */
    private fun requestRentingList(rentPage: String, isRefreshing: Boolean) {

        // requestParams is reused, so each call overwrites the same keys. searchargs is a JSON
        // snapshot of the current filters, for example {"housetype":"2","cost":"0-1000"}.
        requestParams.put("userid", userid)

        searchargsObject = JSONObject(putjasonHashMap)

        requestParams.put("option", "all")
        requestParams.put("page", rentPage)
        requestParams.put("pagesize", "10")


        requestParams.put("searchargs",searchargsObject.toString())

        rentingMessagePersenter.getRentingMessage(requestParams)

        // getRentingSuccess reads this flag to decide whether to clear the list before appending.
        isRefresh = isRefreshing
    }

    /**
     * A refresh clears the old rows first. An empty page ends load-more and resets page to 1. The
     * empty view is set only when no rows remain at all.
     */
    override fun getRentingSuccess(result: RentingMessageBean) {
        if (isRefresh) {
            rentingMessage.clear()
            isRefresh = false
        }

        val list = result.houseinfolist

        rentingMessage.addAll(list)
        mAdapter.notifyDataSetChanged()

        if (list.size < 1) {
            mAdapter.loadMoreEnd()
            page = 1
        } else {
            mAdapter.loadMoreComplete()
        }

        if (rentingMessage.size == 0) {
            mAdapter.setEmptyView(notDataView)
        }
    }

    /**
     * The error goes to failCode. The load-more footer is marked failed only while load-more is
     * enabled.
     */
    override fun getRentingFailed(error: String?, code: Int) {
        failCode(error, code)

        if (mAdapter.isLoadMoreEnable) {
            mAdapter.loadMoreFail()
        }
    }

    /**
     * Enter hides the keyboard if it is active, then sets or removes the roomName filter from the
     * search text. It requests page 1 as a refresh and consumes the event.
     */
    override fun dispatchKeyEvent(ev: KeyEvent?): Boolean {
        if (ev != null && ev.keyCode == KeyEvent.KEYCODE_ENTER) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
                imm.hideSoftInputFromWindow(
                        this.getCurrentFocus().windowToken, 0
                )

            }
            if (edit_renting_search.text.toString() == "") {
                putjasonHashMap.remove("roomName")
            } else {
                putjasonHashMap.put("roomName",edit_renting_search.text.toString())
            }
            //搜索房源
            requestRentingList("1", true)
            return true
        }

        return super.dispatchKeyEvent(ev)
    }
}
