/*
 * Shows the user's car identification list, lets the user delete an entry after a confirmation
 * dialog, and opens another screen to add one. onCreate attaches the presenter and requests the
 * list using the stored user id. The presenter answers through the View callbacks, which fill or
 * trim carIdentifiMessage, the same list object the adapter renders. refreshListState runs after
 * each change to show the empty view and to turn the add button on or off. An OK result from the
 * add screen clears the list and fetches it again.
 */
package com.dorvelio.xqwk.ui.activity.car_identifi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.CarIdentificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CarIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.CarIdentifiView
import com.dorvelio.xqwk.ui.adapter.CarIdentifiAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_car_identifi.*

class CarIdentifiActivity : BaseActivity(), CarIdentifiView.View {

    // Read and written through the Preference delegate under the key "userid", with an empty
    // string as the default.
    private var userid by Preference("userid", "")

    private var mtoken by Preference("token", "")


    lateinit var multipleStatusView: MultipleStatusView
    private var notDataView: View? = null
    private var backImageView: ImageView? = null
    private var enptyTip: TextView? = null
    private var tipDialog: DialogTip? = null
    private var tipTextView: TextView? = null

    // Index of the row whose delete was last confirmed. deleteCarIdentifiSuccess removes this
    // index, so it must be set before the request is sent.
    private var deleteCarId = 0

    private val carIdentifiPersenter by lazy { CarIdentifiPersenter() }
    // Handed to the adapter when the adapter is built, so it is changed in place and never
    // reassigned. A new list would not reach the adapter.
    private var carIdentifiMessage = mutableListOf<CarIdentificationBean.DataBean.CarlistBean>()

    // Request parameters for a delete. Each confirm puts the same three keys again, so the old
    // values are overwritten rather than added to.
    var deleteCarMap = HashMap<String, String>()
    private val adapter by lazy { CarIdentifiAdapter(this, carIdentifiMessage) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_identifi)
        img_car_identification_back.setOnClickListener(clickListener)
        btn_add_car_identifi.setOnClickListener(clickListener)

        multipleStatusView = findViewById(R.id.multiple_status_view) as MultipleStatusView

        // Attached before the first request so the presenter's callbacks have a view to report to.
        carIdentifiPersenter.attachView(this)

        carIdentifiPersenter.getCarIdentificationMessage(userid)

        tipTextView = TextView(applicationContext)

        rcy_car_identifi.layoutManager = LinearLayoutManager(this)
        rcy_car_identifi.adapter = adapter
        setItemChildClickListener()

        // The parent is passed only for layout parameters; the view is not attached here. It is
        // used only when refreshListState finds the list empty.
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_car_identifi.parent as ViewGroup, false)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip!!.text = "暂无车辆认证信息，请自行添加"

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops presenter callbacks from reaching this destroyed activity. An open
        // dialog is dismissed so its window does not outlive the activity.
        carIdentifiPersenter.detachView()
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    override fun getCarIdentifiFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getCarIdentifiSuccess(result: CarIdentificationBean) {
        // When carlist is null, nothing is added and the list state is not refreshed.
        var carData = result.data.carlist
        if (carData != null) {
            // Appends to the current rows; onActivityResult clears the list before it fetches
            // again, so rows are not doubled.
            carIdentifiMessage.addAll(carData)
            refreshListState()
        }
    }


    /**
     *  删除车辆认证信息
     *  */
    override fun deleteCarIdentifiSuccess(result: UserMessageSetSuccess) {
        // Removes the row recorded when the user confirmed. If there were 2 rows and row 1 was
        // deleted, one row is left.
        carIdentifiMessage.removeAt(deleteCarId)
        refreshListState()
        Toasts(this, "删除成功")
    }

    override fun deleteCarIdentifiFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(errorMessage)
    }

    /**
     * 点击监听
     *
     * */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.img_car_identification_back -> this.finish()
            R.id.btn_add_car_identifi -> {
                val intent = Intent(this, CarOwnerIdentifiActivity::class.java)
                // Request code 1 is the code onActivityResult checks for.
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * 设置子view点击监听
     * */
    private fun setItemChildClickListener() {
        // Each click builds a new dialog and stores it in tipDialog, so onDestroy can dismiss the
        // one most recently built.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            tipDialog = DialogTip(this@CarIdentifiActivity)
            tipDialog?.setMessage("确认删除 ${carIdentifiMessage[position].carno} 的认证信息？")
            tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                override fun onYesClick() {
                    deleteCarMap.put("platform", "app")
                    deleteCarMap.put("userid", userid.toString())
                    deleteCarMap.put("deltype", "1")
                    // Recorded so the success callback knows which row to remove.
                    deleteCarId = position
                    carIdentifiPersenter.deleteCarIdentification(carIdentifiMessage[position].carid.toString(), deleteCarMap)
                    tipDialog?.dismiss()
                }
            })
            tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                override fun onNoClick() {
                    tipDialog?.dismiss()
                }
            })
            tipDialog?.show()
        }
    }

    /**
     * 当增加认证信息时刷新 list
     *
     * */


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancel or another request code leaves the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            carIdentifiMessage.clear()
            carIdentifiPersenter.getCarIdentificationMessage(userid)
        }

    }

    /**
     * 当list为空时刷新
     *
     * */
    private fun refreshListState() {
        if (carIdentifiMessage.size == 0) {
            adapter.emptyView = notDataView
            adapter.notifyDataSetChanged()
        } else {
            adapter.notifyDataSetChanged()
        }
        // Only exactly three rows disable the add button. With 3 rows it turns grey and can't be
        // clicked. After a delete leaves 2 rows, it is clickable again.
        if (carIdentifiMessage.size == 3) {
            btn_add_car_identifi.isClickable = false
            btn_add_car_identifi.setBackgroundResource(R.drawable.btn_down_hui)
        } else {
            btn_add_car_identifi.isClickable = true
            btn_add_car_identifi.setBackgroundResource(R.drawable.login_btn_style)
        }

    }

}
