/*
 * Lets the user look up a parking fee by typing a plate on a popup keyboard, tapping a certified
 * car in the list, or tapping one of up to three temporary plates. Each fee lookup goes through
 * the presenter. A non-zero cost opens ParkingPaymentPayActivity with the fee details; zero shows
 * a toast. onResume reloads both car lists through the presenter. The success callback refills
 * packingPaymentMessage, which is shared with the adapter, and temporaryCarMessage, whose
 * positions match the three plate slots. Deleting a temporary plate stores the slot index in
 * deleteCarId so the delete callback knows which row to hide.
 */
package com.dorvelio.xqwk.ui.activity.parking_pay

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.PackingPaymentBean
import com.dorvelio.xqwk.bean.PackingPaymentMoneyBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPresenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentView
import com.dorvelio.xqwk.ui.activity.car_identifi.CarIdentifiActivity
import com.dorvelio.xqwk.ui.adapter.PackingPaymentAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_parking_payment.*

class ParkingPaymentActivity : BaseActivity(), PackingPaymentView.View, TencentLocationListener {

    // Created in setupKeyboard during onCreate; hindKb, the location callback and the OK button
    // all use it, so they depend on onCreate having run.
    private lateinit var carKeyboard: PopupKeyboard

    // Inflated in onCreate and set as the adapter's empty view when the certified list comes back
    // empty; tapping it hides the keyboard.
    private var notDataView: View? = null
    private lateinit var empty:ImageView
    private lateinit var enptyTip:TextView

    private lateinit var statusView:MultipleStatusView

    // Rebuilt on every delete tap, so it always refers to the latest confirmation dialog;
    // onDestroy dismisses it if it is still showing.
    private var tipDialog: DialogTip? = null
    private lateinit var locationRequest: TencentLocationRequest
    // Set in startLocation; the first callback removes this listener, so location is handled once.
    private lateinit var mLocationManager: TencentLocationManager
    // Bound to this view in onCreate and unbound in onDestroy.
    private val mPackingPaymentPresenter by lazy { PackingPaymentPresenter() }
    // A single listener for several views; it branches on the view id.
    private val clickListener: View.OnClickListener = mOnClickListener()

    // The adapter holds this same list instance, so it is changed in place with clear and addAll
    // and then notified, never reassigned.
    private var packingPaymentMessage: MutableList<PackingPaymentBean.DataBean.CertifiedlistBean> = mutableListOf()
    // Index i matches plate slot i and delete button i; the delete confirm listener reads the
    // record id from here.
    private var temporaryCarMessage : MutableList<PackingPaymentBean.DataBean.TemporaryCarBean?> = mutableListOf()
    private val packingPaymentAdapter by lazy { PackingPaymentAdapter(this@ParkingPaymentActivity,packingPaymentMessage) }

    //记录发送到服务器的参数
    private var requestParams = HashMap<String, String>()
    //记录要删除的ID
    var deleteCarId = 0
    // Reused for every delete request; each confirm overwrites the same three keys.
    var deleteCarMap: HashMap<String,String> = HashMap()
    //获取用户ID
    private var userid: String by Preference("userid","")




    // Provinces are loaded before location starts because the location callback maps the province
    // name through CarProvince. The presenter is attached here, before onResume sends the first
    // request.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_payment)
        img_parking_payment_back.setOnClickListener(clickListener)
        linearlayout_pack_payment.setOnClickListener (clickListener)
        btn_parking_payment_ok.setOnClickListener(clickListener)
        relativelayout_parkingpay.setOnClickListener(clickListener)
        rcy_parking_payment.setOnClickListener(clickListener)

        //加载省份
        CarProvince.intiAddProvice()

        //开启定位
        startLocation()
        //加载键盘
        setupKeyboard()


        //通过parent动态获取empty_view的父控件的值，从而解决inflate必须要有父控件的问题;
        val inflater = layoutInflater
        // Passing the RecyclerView's parent with attach set to false lets the empty view get
        // layout params without being added to the parent.
        val parent = rcy_parking_payment.parent as ViewGroup
        //动态加载控件，清空空view
        notDataView = inflater.inflate(R.layout.empty_view,parent,false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        // The icon is hidden and the text blanked, so an empty list shows a blank area rather than
        // a picture.
        empty.visibility = View.GONE
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text = "  "

        //放置车牌号的集合
        val textViews:MutableList<TextView> = mutableListOf()
        // These three slots line up with delImages and with the positions in temporaryCarMessage.
        textViews.add(tv_uncar_no_first)
        textViews.add(tv_uncar_no_two)
        textViews.add(tv_uncar_no_third)

        //删除相应车牌号的集合
        val delImages:MutableList<ImageView> = mutableListOf()
        delImages.add(img_del_unidentifi_car)
        delImages.add(img_del_unidentifi_car_two)
        delImages.add(img_del_unidentifi_car_third)

        //点击车牌号，选择相应车牌号码
        for (i in 0..2){
            // Copies the slot's plate into the input view. A 7-character plate gets the
            // icon_select_no background, and any other length, such as an 8-character plate, gets
            // icon_select_yes. This matches the mapping in onNumberTypeChanged.
            textViews[i].setOnClickListener {
                input_view_parking_payment.updateNumber(textViews[i].text.toString())
                //根据车牌长度，设置车牌类型
                if (textViews[i].text.length == 7){
                    btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_no)
                }else{
                    btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_yes)
                }
            }
            // Each listener keeps its own slot index, which decides the record to delete and the
            // row to hide.
            delImages[i].setOnClickListener(DeleteClickListener(i))

            //删除按钮置于顶层
            delImages[i].bringToFront()
        }

        //跳转到车辆认证页面
        tv_unidentifi_car_tip.text = SpannableStringUtils.getBuilder("车辆认证通过后的车辆可以使用实时进出通知、实时费用查看、一键锁车等功能，更多功能请点击")
            .append("【车辆认证】")
            .setClickSpan(identifySpan)
            .create()

        //没设置前，setClickSpan相关点击事件无效
        tv_unidentifi_car_tip.movementMethod = LinkMovementMethod.getInstance()


        statusView = findViewById<View>(R.id.multiple_status_view) as MultipleStatusView
        mPackingPaymentPresenter.attachView(this)
        rcy_parking_payment.layoutManager = LinearLayoutManager(this@ParkingPaymentActivity)
        rcy_parking_payment.adapter = packingPaymentAdapter

        // Hides the keyboard, then requests the fee for the tapped certified car's plate.
        packingPaymentAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            hindKb()
            mPackingPaymentPresenter.getPackingPaymentMoney(packingPaymentMessage[position].carno)

        }

        packingPaymentAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, _ ->
            hindKb()
        }


        //空视图添加点击事件，用于点击空白处隐藏键盘
        notDataView!!.setOnClickListener {
            hindKb()
        }


    }


    // Runs on every return to this screen, for example after payment or car identification, so the
    // lists are always reloaded; requestParams is reused and its keys overwritten.
    override fun onResume() {
        super.onResume()
        //将参数values传入此对象
        requestParams["platform"] = "app"
        requestParams["userid"] = userid

        //发送请求,刷新界面列表
        mPackingPaymentPresenter.getPackingPaymentMessage(requestParams)
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
        Logger.e("dialog 生成")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
        Logger.e("dialog 消失")
    }

    // Both lists are cleared first, so each response fully replaces the previous data.
    override fun getPackingPaymentSuccess(result: PackingPaymentBean) {
        packingPaymentMessage.clear()
        temporaryCarMessage.clear()

        if (result.data.certifiedlist.isNotEmpty()) {
            result.data.certifiedlist.apply {
                packingPaymentMessage.addAll(result.data.certifiedlist)
                packingPaymentAdapter.notifyDataSetChanged()
            }

        } else {
            packingPaymentAdapter.notifyDataSetChanged()
            // The adapter shows this view only while its data list is empty.
            packingPaymentAdapter.emptyView = notDataView
        }





        if (result.data.templist.isNotEmpty()) {
            result.data.templist?.let { temporaryCarMessage.addAll(it) }

            line_unidentifi_carno.visibility = View.VISIBLE
            // Slots are filled according to the count. With two plates, for example, slot three is
            // made INVISIBLE, keeping its space, and slots one and two get the plate numbers. Any
            // count other than 1 to 3 leaves the slots unchanged.
            when(result.data.templist.size){
                1 -> {
                    rely_uncar_two.visibility = View.INVISIBLE //让当前的View隐藏，但仍占用屏幕空间
                    rely_uncar_third.visibility = View.INVISIBLE
                    tv_uncar_no_first.text = result.data.templist[0]!!.carno
                }
                2 -> {
                    rely_uncar_third.visibility = View.INVISIBLE
                    tv_uncar_no_first.text = result.data.templist[0]!!.carno
                    tv_uncar_no_two.text = result.data.templist[1]!!.carno
                }
                3 -> {
                    tv_uncar_no_first.text = result.data.templist[0]!!.carno
                    tv_uncar_no_two.text = result.data.templist[1]!!.carno
                    tv_uncar_no_third.text = result.data.templist[2]!!.carno
                }
            }
        }
    }




    // List-load failures go to failCode; fee and delete failures show a toast instead.
    override fun getPackingPaymentFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    //获取费用
    override fun getPackingPaymentMenoySuccess(result: PackingPaymentMoneyBean) {

        // The cost is compared with the exact text "0"; any other value opens the pay screen.
        if (result.data.parkingfee.cost != "0") {

            // All extras are passed as strings, so orderid and cost are converted with toString.
            val intent = Intent(this,ParkingPaymentPayActivity::class.java)
            val bundle = Bundle()
            bundle.putString("orderid", result.data.parkingfee.orderid.toString())
            Logger.e("ParkingPaymentActivity:orderID  "+result.data.parkingfee.orderid.toString())
            bundle.putString("carno", result.data.parkingfee.carno)
            bundle.putString("cost", result.data.parkingfee.cost.toString())
            bundle.putString("duration", result.data.parkingfee.duration)
            bundle.putString("intime", result.data.parkingfee.intime)
            bundle.putString("parkingname", result.data.parkingfee.parkingname)
            intent.putExtras(bundle)
            startActivity(intent)
        } else {
            showToastCenter(this, "暂无费用可缴")
        }

    }

    override fun getPackingPaymentMenoyFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun deleteCarIdentifiSuccess(result: UserMessageSetSuccess) {
        // A code of 0 means the delete worked; deleteCarId, set by the confirm listener, selects
        // which slot row to hide with GONE.
        if (result.code == 0) {
            when(deleteCarId){
                0 -> {
                    rely_uncar_fist.visibility = View.GONE
                }
                1 -> {
                    rely_uncar_two.visibility = View.GONE
                }
                2 -> {
                    rely_uncar_third.visibility = View.GONE
                }
            }
        } else {
            showToastCenter(this, result.msg)
        }

        Logger.e(result.toString())
    }

    override fun deleteCarIdentifiFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    // When the location is valid, its province becomes the keyboard's local province and its
    // abbreviation fills the first plate field. On any error, the fixed province 广东省 is used the
    // same way. Both paths close the keyboard and stop updates. ERROR_OK with a null location does
    // nothing, so updates keep coming.
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            if (location != null) {
                carKeyboard.keyboardEngine.setLocalProvinceName(location.province)
                // The first field is selected so the province character lands there. It is
                // selected again afterwards because updateSelectedCharAndSelectNext moves the
                // selection forward.
                input_view_parking_payment.performFirstFieldView()
                input_view_parking_payment
                    .updateSelectedCharAndSelectNext(CarProvince.getProvince(location.province) )
                input_view_parking_payment.performFirstFieldView()
                carKeyboard.dismiss(this)
                mLocationManager.removeUpdates(this)
            }
        } else {
            carKeyboard.keyboardEngine.setLocalProvinceName("广东省")
            input_view_parking_payment.performFirstFieldView()
            input_view_parking_payment.updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省") )
            input_view_parking_payment.performFirstFieldView()
            carKeyboard.dismiss(this)
            mLocationManager.removeUpdates(this)
        }
    }

    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {
    }

    //定义删除弹出框的点击事件
    inner class DeleteClickListener(private val index:Int): View.OnClickListener{
        /**
         * A new dialog is built for each tap; its confirm and cancel listeners both dismiss it
         * through tipDialog.
         */
        override fun onClick(v: View?) {

            tipDialog = DialogTip(this@ParkingPaymentActivity)
            tipDialog?.setMessage("确认删除临时车牌号码？")
            tipDialog?.setYesOnclickListener("确定",DeleteConfirmListener())
            tipDialog?.setNoOnclickListener("取消",DeleteCancelListener())
            tipDialog?.show()

        }

        //定义弹框确认取消按钮事件
        inner class DeleteConfirmListener: DialogTip.onYesOnclickListener{
            /**
             * Sends a delete with deltype "2". The three branches are the same as using
             * temporaryCarMessage[index]. The slot index is saved in deleteCarId for the success
             * callback.
             */
            override fun onYesClick() {
                //传入参数
                deleteCarMap["platform"] = "app"
                deleteCarMap["deltype"] = "2"
                deleteCarMap["userid"] = userid
                when(index){
                    0  -> mPackingPaymentPresenter.deleteCarIdentification(temporaryCarMessage[0]?.id!!,deleteCarMap)
                    1  -> mPackingPaymentPresenter.deleteCarIdentification(temporaryCarMessage[1]?.id!!,deleteCarMap)
                    2  -> mPackingPaymentPresenter.deleteCarIdentification(temporaryCarMessage[2]?.id!!,deleteCarMap)
                }
                deleteCarId = index
                tipDialog?.dismiss()
            }

        }

        inner class DeleteCancelListener: DialogTip.onNoOnclickListener{
            override fun onNoClick() {
                tipDialog?.dismiss()
            }
        }
    }

    // Unbinds the presenter and closes any open delete dialog along with the activity.
    override fun onDestroy() {
        super.onDestroy()
        mPackingPaymentPresenter.detachView()

        if (tipDialog!=null){
            if(tipDialog!!.isShowing) tipDialog!!.dismiss()
        }
    }

    //设置车辆认证点击事件
    private val identifySpan: ClickableSpan = object : ClickableSpan() {
        // Opens the car identification screen from the 【车辆认证】 part of the tip text.
        override fun onClick(widget: View) {
            val intent = Intent(this@ParkingPaymentActivity, CarIdentifiActivity::class.java)
            startActivity(intent)
        }

        // Only the colour is set, and super is not called, so the default underline is not
        // applied.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorgreen_btn)
        }
    }


    //键盘加载
    private fun setupKeyboard(){
        // The keyboard is attached to the plate input with its OK key hidden and is shown at once,
        // so typing can start as soon as the screen opens.
        carKeyboard = PopupKeyboard(this)
        carKeyboard.attach(input_view_parking_payment, this)
        carKeyboard.keyboardEngine.setHideOKKey(true)
        carKeyboard
            .controller.setDebugEnabled(false)
            .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(btn_parking_payment_change) {
                // The type button's icon follows the keyboard: icon_select_yes for the new-energy
                // type, icon_select_no otherwise.
                override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
                    super.onNumberTypeChanged(isNewEnergyType)
                    if (isNewEnergyType){
                        btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_yes)
                    }else{
                        btn_parking_payment_change.setBackgroundResource(R.drawable.icon_select_no)
                    }

                }
            })
        carKeyboard.show(this)
    }

    //开启定位和定位的相关配置
    private fun startLocation() {
        //创建定位请求并设置定位级别
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        //获取定位服务
        mLocationManager = TencentLocationManager.getInstance(this)
        //开始定位
        mLocationManager.requestLocationUpdates(locationRequest, this)
    }


    // Dismisses only when the keyboard is showing, so blank-area taps cause no extra dismiss
    // calls.
    private fun hindKb() {
        if (carKeyboard.isShown) {
            carKeyboard.dismiss(this)
        }
    }


    //页面点击事件，包括触摸空白隐藏键盘
    private inner class mOnClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.img_parking_payment_back -> finish()
                // Always closes the keyboard. The fee is requested only when every plate field is
                // filled; otherwise a toast asks the user to finish the input.
                R.id.btn_parking_payment_ok -> {
                    carKeyboard.dismiss(this@ParkingPaymentActivity)
                    if (input_view_parking_payment.isCompleted){
                        mPackingPaymentPresenter.getPackingPaymentMoney(input_view_parking_payment.number)
                    }else{
                        showToastCenter(this@ParkingPaymentActivity,"请将信息补充完整")
                    }


                }
                //触摸空白隐藏键盘
                R.id.relativelayout_parkingpay,R.id.linearlayout_pack_payment,R.id.rcy_parking_payment -> hindKb()

            }
        }
    }

}
