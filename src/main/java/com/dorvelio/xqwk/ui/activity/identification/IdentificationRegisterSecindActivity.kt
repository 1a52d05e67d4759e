/*
 * Walks the user through choosing a city, community, building and unit, floor and room, and
 * identity type, then asks the presenter for identify details and opens the next screen. onCreate
 * wires every click to one listener, builds two option pickers, attaches the presenter, asks for
 * location permission and starts a Tencent location request that pre-fills the city. Each
 * presenter callback feeds the next step: buildings fill the first picker, whose choice sets
 * unitCode; floors fill the second, whose choice sets roomId and loads person types. Choices are
 * kept in shared fields, so changing an earlier step clears the later ones.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.IdentifaicationBuildingsBean
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.IdentificationGetFoorsBean
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IndentificationRequestPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.MyLocation
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.toast
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocateState
import com.zaaach.citypicker.model.LocatedCity

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_identification_register_secind.*

import java.io.IOException
import java.util.Locale

/**
 * Acts as both the Tencent location listener and the presenter's view, so location fixes and
 * request results all arrive as callbacks on this activity.
 */
class IdentificationRegisterSecindActivity : BaseActivity(),
    TencentLocationListener,
    IndentificationRequestView.View {

    /**
     * Created on first use; attached to this view in onCreate and detached in onDestroy.
     */
    private val indentificationRequestPresenter by lazy { IndentificationRequestPresenterImpl() }

    /**
     * Read and written through the Preference delegate under the key "userid", with an empty
     * string as the default.
     */
    private var userid: String by Preference("userid", "")

    /**
     * Handed to CityPicker as its located entry; filled by a successful location fix or by
     * locateCity(0).
     */
    var firstCity: LocatedCity? = null

    private var pendingText: String? = null

    /**
     * Gates the community search; set only when a city is picked in CityPicker or a location fix
     * fills the city label.
     */
    private var cityChosen: Boolean = false
    //当前定位刷新源
    private var isLocaCity: Boolean = false

    /**
     * Makes the GPS prompt in checkGpsEnabled appear at most once, since both of its branches set
     * it.
     */
    private var gpsPromptShown: Boolean = false

    /**
     * Comes from the community search result and must be present before buildings can be
     * requested.
     */
    private var communtiyId: String? = null

    /**
     * The unit code of the chosen building unit; needed for loading floors and for opening the
     * type popup, and cleared when the community changes.
     */
    private var unitCode: String? = null

    /**
     * Set from the chosen room; used both to load person types and as the room sent on submit.
     */
    private var roomId: String? = null

    /**
     * The selected identity type; defaults to the first type returned for the room and changes
     * through the type popup.
     */
    private var typeId :Int? = null

    /**
     * Kept parallel with typeNameList, so index i in one list describes the same type as index i
     * in the other.
     */
    private var userTypeList :MutableList<PersonIdentifyTypeBean.TypeBean> = mutableListOf()

    private var typeNameList :MutableList<String> = mutableListOf()

    private var placeholderText: String? = null

    /**
     * Raw building beans from the last buildings response; their indices match the two picker
     * lists below.
     */
    private lateinit var identificathionBudingMessage: MutableList<IdentifaicationBuildingsBean?>

    /**
     * First picker column: one building name per building bean, in the same order.
     */
    private lateinit var identificathionBuding: MutableList<String>

    /**
     * Second picker column: for each building, the list of its unit names, or a single placeholder
     * when it has no units.
     */
    private lateinit var identificathionBudingBean: MutableList<MutableList<String>>

    /**
     * Floor data mirrors the building data: raw beans, floor names, and per-floor room names, all
     * sharing the same index.
     */
    private lateinit var identificathionFloorsMessage: MutableList<IdentificationGetFoorsBean?>

    private lateinit var identificathionFloors: MutableList<String>

    private lateinit var identificathionFloorsBean: MutableList<MutableList<String>>


    /**
     * Built in initOptionPicker and only filled and shown after a buildings response.
     */
    var dialogBuilding: OptionsPickerView<String>? = null

    /**
     * Built in initOptionPicker2 and only filled and shown after a floors response.
     */
    var dialogFloat: OptionsPickerView<String>? = null

    /**
     * Created in startLocationUpdates during onCreate and reused when CityPicker asks to locate
     * again.
     */
    private lateinit var locationRequest: TencentLocationRequest

    private lateinit var mLocationManager: TencentLocationManager

    /**
     * Dispatches every clickable row by view id; each branch checks that the earlier steps are
     * done before it calls the presenter or opens a picker.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {

        when (it.id) {
            R.id.img_identification_back -> {
                finish()
            }
            R.id.btn_identification_second_put -> {
                // Both values exist only after a room was picked and its person types loaded, so
                // submitting earlier just shows an error toast.
                if(roomId.isNullOrEmpty() || typeId == null){
                    showToastCenter(this, getString(R.string.error_msg_tip))

                } else {
                    indentificationRequestPresenter.getIdentifyShow(roomId.toString(), typeId.toString())
                }

            }
            R.id.line_identifi_second_building -> {
                if (communtiyId != null) {
                    indentificationRequestPresenter.getBuildings(communtiyId!!)
                } else {
                    showToastCenter(this, "请选择小区信息")
                }

            }
            R.id.line_identifi_second_city-> {
                showCityPicker()
            }
            //搜索小区
            R.id.line_identifi_second_community -> {
                // The city label text is passed as the "city" extra, and request code 1 is the one
                // onActivityResult reads the community from.
                if (cityChosen) {
                    val intent = Intent(
                        this,
                        IdentificationRegisterSearchActivity::class.java
                    )
                    val bundle = Bundle()
                    bundle.putString("city", tv_identifi_second_city_select.text.toString())
                    intent.putExtras(bundle)
                    this.startActivityForResult(intent, 1)
                } else {
                    showToastCenter(this, "请选择城市信息")
                }
            }
            R.id.line_identifi_second_floor -> {
                // Floors need a chosen unit as well as a community; unitCode is cleared when the
                // community changes.
                if (unitCode.isNullOrEmpty() || communtiyId == null) {
                    showToastCenter(this, "请选择楼栋信息")
                } else {
                    indentificationRequestPresenter.getFloors(unitCode!!)
                }
            }

            R.id.line_identifi_type-> {

                // With fewer than two types there is nothing to switch to, because
                // getPersonTypeSuccess already preselects the first type.
                if(unitCode.isNullOrBlank()){
                    showToastCenter(this, "请选择房间后再选择身份")

                }else if (userTypeList.size < 2){
                    showToastCenter(this, "暂无多余的类型可选")

                }else {


                    RankingPopupWindow(
                        this, typeNameList, tv_community_type.text.toString(),object :
                            RankingPopupWindow.Listener {
                            // The popup position indexes both parallel lists, which keeps the
                            // label and typeId in step.
                            override fun onItemClickListener(position: Int) {
                                tv_community_type.text = typeNameList[position]
                                typeId = userTypeList[position].type_id
                            }

                            override fun onPopupWindowDismissListener() {
                            }
                        }, tv_community_type, 1.3, 40)
                }


            }
        }
    }

    /**
     * Shows the city picker with two fixed hot cities and the last located city; a pick writes the
     * city label, and a locate request starts a new location update.
     */
    private fun showCityPicker() {

        //1.显示CityPicker
        val hotCities = ArrayList<HotCity>()
        hotCities.add(HotCity("广州", "广东", "101280101"))
        hotCities.add(HotCity("深圳", "广东", "101280101"))


        CityPicker.getInstance()
            .setFragmentManager(supportFragmentManager)
            .enableAnimation(true)
            .setAnimationStyle(R.style.CustomAnim)
            .setLocatedCity(firstCity)
            .setHotCities(hotCities)
            .setOnPickListener(object : OnPickListener {
                override fun onPick(position: Int, data: City?) {
                    // Picks of the failure placeholder city are ignored, so cityChosen stays false
                    // until a real city is chosen.
                    if (data != null && data.name != "定位失败") {

                        val name = data.name
                        if (name.isNotEmpty()) {
                            // Appends "市" only when the name does not already end with it: "广州"
                            // becomes "广州市", while "广州市" stays as it is.
                            val res = name.substring(name.length - 1, name.length)
                            if (res == "市") {
                                tv_identifi_second_city_select.text =
                                    colorText(name, "#000000")

                            } else {
                                tv_identifi_second_city_select.text =
                                    colorText(name + "市", "#000000")

                            }

                            cityChosen = true
                        }
                    }
                }

                override fun onLocate() {

                    // Marks this location request as coming from the picker, so onLocationChanged
                    // reports its result back to CityPicker.
                    isLocaCity = true
                    mLocationManager.requestLocationUpdates(locationRequest, this@IdentificationRegisterSecindActivity)
                }
            })
            .show()


    }




    /**
     * Requests an administrative-area-level fix, which is enough to get a city name; the result
     * arrives in onLocationChanged.
     */
    private fun startLocationUpdates() {

        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)

        mLocationManager = TencentLocationManager.getInstance(this)

        val error = mLocationManager.requestLocationUpdates(locationRequest, this)

        // A return code of 3 shows a toast, and no fix will arrive from this request.
        if (error == 3) {
            Toast.makeText(this, "该设备用不了定位系统", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Reverse-geocodes the GPS position from MyLocation into a city name. State 0 stores it as
     * firstCity, and state 1 completes the CityPicker locate as a success or failure. Any other
     * state only shows the toast at the end, which is shown in every case.
     */
    private fun locateCity(state: Int) {

        val location = MyLocation.getGPSLocation(this)

        val currentCity = getAddress(location)
        when (state) {

            0 -> {
                if (currentCity != "定位失败"){
                    firstCity = LocatedCity(currentCity, currentCity, "")
                } else {
                    toast(this, "定位失败，请打开GPS")

                }
            }
            1 -> {
                if (currentCity != "定位失败"){
                    CityPicker.getInstance().locateComplete(
                        LocatedCity(currentCity, currentCity, ""),
                        LocateState.SUCCESS
                    )
                } else {
                    CityPicker.getInstance().locateComplete(
                        LocatedCity(currentCity, currentCity, ""),
                        LocateState.FAILURE
                    )
                    toast(this, "定位失败，请打开GPS")
                }
            }
            else -> {
            }
        }
        toast(this, getAddress(location))
        Logger.d("locationg =" + location)

    }

    /**
     * Offers to open the system location settings once when the GPS provider is off; declining, or
     * having GPS already on, goes on to locateCity(1).
     */
    private fun checkGpsEnabled() {

        val locationManager =
            this.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsPromptShown) {

            var dialogTip = DialogTip(this)

            dialogTip.setMessage("是否打开GPS精确定位？")
            dialogTip.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {

                override fun onYesClick() {
                    dialogTip.dismiss()

                    val intent =
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

                    // onActivityResult only acts on request code 1, so coming back from the
                    // settings screen triggers nothing here.
                    startActivityForResult(intent, 0)
                }
            })

            dialogTip.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {

                override fun onNoClick() {

                    dialogTip.dismiss()

                    locateCity(1)
                }
            })

            dialogTip.show()

            gpsPromptShown = true

        } else {
            locateCity(1)
            gpsPromptShown = true
        }
    }

    /**
     * Colors the whole text with one span, from index 0 to its length; for example
     * colorText("广州市", "#000000") gives all three characters in black.
     */
    private fun colorText(text: String, colorId: String): SpannableStringBuilder {

        val str = SpannableStringBuilder(text)
        val colorSpan = ForegroundColorSpan(Color.parseColor(colorId))
        str.setSpan(colorSpan, 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return str

    }

    /**
     * Expects "latitude,longitude", e.g. "23.1,113.2" gives 23.1 and 113.2. It looks up one
     * address and returns its subAdminArea without the last character. An empty result or an
     * IOException returns the "定位失败" placeholder, which the callers compare against.
     */
    fun getAddress(location: String): String {

        val str = location.split(",")

        val latitude = str[0].toDouble()

        val longitude = str[1].toDouble()

        val geocoder = Geocoder(this, Locale.getDefault())

        try {

            val addresses = geocoder.getFromLocation(latitude, longitude, 1)

            Logger.d("addresss:" + addresses)

            if (addresses.isNotEmpty()) {

                val address = addresses[0]

                val city = address.subAdminArea

                val featureName = address.featureName

                val allAddressLine = address.getAddressLine(0)

                Logger.d("地点名称:${address.getAddressLine(0)}")

                // Drops the last character, so a subAdminArea of "广州市" is returned as "广州".
                return city.substring(0, city.length - 1)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }

        return "定位失败"

    }

    override fun getBuildingsFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    /**
     * Turns the buildings response into the two picker columns. For example, building A with units
     * 1 and 2 and building B with no units give ["A","B"] and [["1","2"],["暂无信息"]]. The
     * placeholder is rejected when picked.
     */
    override fun getBuildingsSuccess(result: IdentificathionBuding) {

        val buildings = result.data.buildings

        // The lists are rebuilt only when the response has a buildings list.
        if (buildings != null) {
            identificathionBuding = ArrayList()
            identificathionBudingBean = ArrayList()

            identificathionBudingMessage = mutableListOf()
            identificathionBudingMessage.addAll(buildings)

        }

        if (identificathionBudingMessage.isNotEmpty()) {
            val buildingNameCount = identificathionBudingMessage.size

            for (i in 0 until buildingNameCount) {
                identificathionBuding.add(identificathionBudingMessage[i]!!.buildingName)
                val units = mutableListOf<String>()
                val indexUnit = identificathionBudingMessage[i]?.units!!

                if (indexUnit.isNotEmpty()) {
                    val unitCount = identificathionBudingMessage[i]!!.units.size

                    for (j in 0 until unitCount) {
                        units.add(identificathionBudingMessage[i]!!.units[j].unitName)
                    }
                } else {
                    units.add("暂无信息")
                }
                identificathionBudingBean.add(units)
            }

            dialogBuilding?.setPicker(identificathionBuding, identificathionBudingBean)
            dialogBuilding?.show()


        } else {
            showToastCenter(this, "未找到该小区楼栋单元")
        }


    }


    override fun getFloorsFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }


    /**
     * Unlike the buildings callback, this always resets the three floor lists before filling them,
     * so a response with no floors leads to the not-found toast.
     */
    override fun getFloorsSuccess(result: IdentificationGetFoors) {

        identificathionFloorsMessage = mutableListOf()
        identificathionFloors = mutableListOf()
        identificathionFloorsBean = mutableListOf()

        val floors = result.data.floors
        if (floors != null) {
            identificathionFloorsMessage.addAll(floors)

        }

        if (identificathionFloorsMessage.isNotEmpty()) {
            val floorNameCount = identificathionFloorsMessage.size

            for (i in 0 until floorNameCount) {
                identificathionFloors.add(identificathionFloorsMessage[i]!!.floorName)

                val room = mutableListOf<String>()
                val indexRoom = identificathionFloorsMessage[i]!!.rooms
                if (indexRoom.isNotEmpty()) {
                    val roomCount = identificathionFloorsMessage[i]!!.rooms.size
                    for (j in 0 until roomCount) {
                        room.add(identificathionFloorsMessage[i]!!.rooms[j].roomName)
                    }
                } else {
                    // Placeholder room for an empty floor; the floor picker refuses it when
                    // selected.
                    room.add("暂无数据")
                }
                identificathionFloorsBean.add(room)
            }
            dialogFloat?.setPicker(identificathionFloors, identificathionFloorsBean)
            dialogFloat?.show()
        } else {
            showToastCenter(this, "未找到该小区楼层房间")
        }

    }

    override fun getIdentifyShowMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)

    }

    /**
     * Passes inhabitant_option serialized as JSON, the type id as a string, and the room id as
     * "roomuuid" to the next screen.
     */
    override fun getIdentifyShowMessageSuccess(result: PersonIdentifyshowBean) {

        startActivity(
            Intent(this, IdentificationAssistActivity::class.java)
                .putExtra("inhabitant_option", Gson().toJson(result.inhabitant_option))
                .putExtra("type", typeId.toString())
                .putExtra("roomuuid", roomId))


    }

    override fun getPersonTypeFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)

    }

    /**
     * Rebuilds both parallel type lists from the response and preselects the first entry; an empty
     * response leaves both lists empty.
     */
    override fun getPersonTypeSuccess(result: PersonIdentifyTypeBean) {
        userTypeList.clear()
        typeNameList.clear()
        if (result.person_type.isEmpty()){

            return
        } else {
        for (typeBean in result.person_type){

                userTypeList.add(typeBean)
                typeNameList.add(typeBean.type_name)
            }

            tv_community_type.text = typeNameList[0]
            typeId = userTypeList[0].type_id
        }
    }

    /**
     * Selecting a building and unit stores its unitCode, taken from the bean at the same two
     * indices. It also clears the room, the type label and the type lists, because they belonged
     * to the previous unit. Any exception from the index lookups is reported to CrashReport
     * instead of crashing.
     */
    fun initOptionPicker() {

        dialogBuilding = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                try {
                    // The placeholder entry marks a building with no units, so it is refused
                    // instead of being stored.
                    if (identificathionBudingBean[options1][options2] == "暂无信息") {
                        showToastCenter(this, "请选择正确信息")
                    } else {
                        val building = identificathionBuding[options1]
                        val unit = identificathionBudingBean[options1][options2]
                        tv_buildings.text = colorText(building + unit, "#000000")
                        unitCode = identificathionBudingMessage[options1]?.units?.get(options2)?.unitCode.toString()

                        tv_room_name.text = ""
                        tv_community_type.text = ""
                        roomId = null
                        userTypeList.clear()
                        typeNameList.clear()

                    }

                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }

            })
            .setLayoutRes(R.layout.dialog_identification_select_building) {
                val tvSubmit = it.findViewById<TextView>(R.id.tv_dialog_select_finish)

                tvSubmit.setOnClickListener {

                    dialogBuilding?.returnData()
                    dialogBuilding?.dismiss()
                }


            }
            .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
            .setLabels("", "", "")
            .isDialog(true)
            .build<String>()
    }

    /**
     * The floor and room picker: a valid selection stores roomId, loads the person types for that
     * room and combines the building and floor labels into the room name.
     */
    fun initOptionPicker2() {

        dialogFloat = OptionsPickerBuilder(
            this,
            OnOptionsSelectListener { options1, options2, options3, v ->
                try {
                    if (identificathionFloorsBean[options1][options2] == "暂无数据") {
                        showToastCenter(this, "请选择正确信息")
                    } else {
                        val floor = identificathionFloors[options1]
                        val room = identificathionFloorsBean[options1][options2]
                        tv_floors.text = colorText(floor + room, "#000000")
                        roomId = identificathionFloorsMessage[options1]?.rooms?.get(options2)?.roomid
                        // The type popup and the submit button both depend on this response, which
                        // fills the type lists and typeId.
                        indentificationRequestPresenter.getPersonType(roomId.toString())
                        tv_room_name.text = tv_buildings.text.toString()+tv_floors.text.toString()

                    }

                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }

            })
            .setLayoutRes(R.layout.dialog_identification_select_building) {
                val tvSubmit = it.findViewById<TextView>(R.id.tv_dialog_select_finish)

                tvSubmit.setOnClickListener {

                    dialogFloat?.returnData()
                    dialogFloat?.dismiss()
                }


            }
            .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
            .isCenterLabel(false)
            .isDialog(true)
            .build<String>()
    }

    @SuppressLint("ResourceAsColor")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the community search result (request code 1 with RESULT_OK) is handled here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            communtiyId = data?.getStringExtra("CommunityID")

            tv_community_name.text = colorText(data?.getStringExtra("CommunityName")!!, "#000000")
            // If a building or floor had already been chosen, the unit, room and type state is
            // cleared so values from the old community are not submitted with the new one.
            if (tv_buildings.text.isNotEmpty() || tv_floors.text.isNotEmpty()){
            unitCode = null
                tv_room_name.text = ""
                tv_community_type.text = ""
                roomId = null
                userTypeList.clear()
                typeNameList.clear()
            }

        }
    }

    /**
     * The pickers are built and the presenter attached before any click can need them; location
     * starts at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_identification_register_secind)

        img_identification_back.setOnClickListener(clickListener)

        line_identifi_second_city.setOnClickListener(clickListener)

        line_identifi_second_community.setOnClickListener(clickListener)

        line_identifi_second_building.setOnClickListener(clickListener)

        line_identifi_second_floor.setOnClickListener(clickListener)

        btn_identification_second_put.setOnClickListener(clickListener)

        line_identifi_type.setOnClickListener(clickListener)

        initOptionPicker()

        initOptionPicker2()

        indentificationRequestPresenter.attachView(this)

        //进行地图权限申请+开启地图
        val rxPermissions = RxPermissions(this)

        // A denied permission opens the OpenSetting prompt; the request is asynchronous, so
        // startLocationUpdates below runs without waiting for the answer.
        rxPermissions
            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    if (!t!!) {

                        OpenSetting(
                            this@IdentificationRegisterSecindActivity,
                            "是否去设置中打开定位权限？"
                        )

                    }

                }
            })

         startLocationUpdates()

    }


    override fun onDestroy() {
        super.onDestroy()
        indentificationRequestPresenter.detachView()
    }

    /**
     * A successful fix fills firstCity and the city label and sets cityChosen. When the picker
     * asked for the location, the result or a failure placeholder is also passed back to
     * CityPicker and the flag is reset.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {

        if (error == TencentLocation.ERROR_OK) {

            if (location != null) {

                firstCity = LocatedCity(location.city, location.city, "")

                tv_identifi_second_city_select.text = colorText(location.city, "#000000")

                cityChosen = true

                if (isLocaCity) {

                    CityPicker.getInstance().locateComplete(
                        LocatedCity(location.city, location.city, ""),
                        LocateState.SUCCESS
                    )

                    isLocaCity = false

                }
            }

        } else {

            if (isLocaCity) {

                CityPicker.getInstance().locateComplete(
                    LocatedCity("定位失败", "定位失败", ""),
                    LocateState.FAILURE
                )

                isLocaCity = false
            }

        }

        //终止刷新
        mLocationManager.removeUpdates(this)
    }

    override fun putIdentificationMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings the record screen forward and removes the activities above it
     * if it is already in the stack.
     */
    override fun putIdentificationMessageSuccess(result: UserMessageSetSuccess) {
        Toasts(this, "提交成功")
        val intent = Intent(this, IdentificationRecordActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)

    }

    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

}
