/*
 * Shows a pull-to-refresh list of monitoring cameras for the village id kept in preferences.
 * onCreate asks MonitorKeyPresenter for a key; getMonitorKeySuccess saves the token, app key and
 * camera type, then calls getCameraDevice when the type is 2 and getDevice otherwise. Both use the
 * Retrofit service built at the end of onCreate and rebuild monitorList, which the adapter shares,
 * with status-1 entries first. Every failure path shows the inflated empty view with the error
 * text and stops the refresh spinner. Tapping an entry opens MonitorDetailActivity with that
 * entry's serial and channel plus the saved app key.
 */
package com.dorvelio.xqwk.ui.activity.monitor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.bean.MonitorCamerListBean
import com.dorvelio.xqwk.bean.MonitorDetailGetTokenBean
import com.dorvelio.xqwk.bean.MonitorDeviceListBean
import com.dorvelio.xqwk.bean.MonitorDevicePicBean
import com.dorvelio.xqwk.bean.MonitorKeyBean
import com.dorvelio.xqwk.mvp.presenter.MonitorKeyPresenter
import com.dorvelio.xqwk.mvp.vieww.MonitorKeyView
import com.dorvelio.xqwk.ui.adapter.MonitorIconAdapter
import com.dorvelio.xqwk.util.Preference

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_monitor_list.*

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The class implements the presenter's view contract, and the CheckResult suppression covers the
 * subscribe calls below, whose returned Disposables are not kept.
 */
@SuppressLint("CheckResult")
class MonitorListActivity : BaseActivity(), MonitorKeyView.View {
    lateinit var retrofit: Retrofit
    /**
     * The Retrofit interface instance, created from retrofit in onCreate and used by all three
     * request methods.
     */
    lateinit var retrofitService: MonitorDetailGetTokenBean
    /**
     * The empty view and its label are inflated once in onCreate and reused for both the no-data
     * case and the error messages.
     */
    private lateinit var notDataView: View
    private lateinit var enptyTip: TextView
    /**
     * The adapter holds this same list object, so every method changes it in place and then
     * notifies; assigning a new list here would leave the adapter showing the old one.
     */
    private var monitorList = mutableListOf<MonitorCamerListBean.DataBean>()
    /**
     * Read through the Preference delegate, with an empty string as the default, and sent as the
     * key request's argument.
     */
    private var selVillageId: String by Preference("sel_village_id", "")
    /**
     * Created lazily on first use, which is the adapter assignment in onCreate, so monitorList and
     * the activity already exist.
     */
    private val monitorIconAdapter by lazy {
        MonitorIconAdapter(this@MonitorListActivity, monitorList)
    }

    /**
     * getMonitorKeySuccess writes the token and app key into preferences; the requests and the
     * item click read them back from there.
     */
    private var accesstoken: String by
    Preference("monitor_token", "")
    private var appkey: String by
    Preference("monitor_app_key", "")
    /**
     * A value of 2 selects the camera-list request; any other value selects the device list.
     */
    var cameraType: Int = 1
    var liveUrl: String = "ezopen://open.ys7.com/143314412/3.hd.live"
    /**
     * One map is shared by every request and entries are never removed, so after getDevicePic
     * runs, later list requests still carry its deviceSerial entry.
     */
    var params: HashMap<String, String> = HashMap<String, String>()

    /**
     * Requests the first page of up to 50 cameras on the io scheduler and handles the reply on the
     * main thread.
     */
    fun getCameraDevice() {
        params.set("accessToken", accesstoken)
        params.set("pageStart", "0")
        params.set("pageSize", "50")
        retrofitService.getCameraList(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MonitorCamerListBean> { result ->
                if (result.code == "200") {
                    Log.e("MonitorListActivity", result.toString())
                    // Clearing first means repeated refreshes replace the entries instead of
                    // appending duplicates.
                    monitorList!!.clear()
                    // online cameras first, then the rest
                    val collect = result.data.filter { it.status == 1 }
                    monitorList!!.addAll(collect)
                    val collect1 = result.data.filter { it.status != 1 }
                    monitorList!!.addAll(collect1)
                    // The empty view is attached only when neither group has entries.
                    if (monitorList!!.size == 0) {
                        monitorIconAdapter.setEmptyView(notDataView)
                    }
                    monitorIconAdapter.notifyDataSetChanged()
                    switch_layout_monitor_list.setRefreshing(false)
                } else {
                    // On a non-200 code the list is not cleared, so entries from an earlier load
                    // stay on screen under the response text.
                    enptyTip.setText(result.toString())
                    monitorIconAdapter.setEmptyView(notDataView)
                    monitorIconAdapter.notifyDataSetChanged()
                    switch_layout_monitor_list.setRefreshing(false)
                }

            }, Consumer<Throwable> { error ->
                Log.e("MonitorListActivity", "请求错误error:" + error.toString())
                // Network and parse errors take the same path, showing the exception text instead
                // of the response.
                enptyTip.setText(error.toString())
                monitorIconAdapter.setEmptyView(notDataView)
                monitorIconAdapter.notifyDataSetChanged()
                switch_layout_monitor_list.setRefreshing(false)
            })
    }

    /**
     * Works like getCameraDevice, but each device is turned into a camera entry with channel 1,
     * the default cover picture and fixed remaining fields.
     */
    fun getDevice() {
        params.set("accessToken", accesstoken)
        params.set("pageStart", "0")
        params.set("pageSize", "50")
        retrofitService.getDeviceList(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MonitorDeviceListBean> { result ->
                if (result.code == "200") {
                    Log.e("MonitorListActivity", result.toString())
                    monitorList!!.clear()
                    // Status-1 devices are added first, then the rest, so the order matches the
                    // camera-list path.
                    var list = result.data.filter { it.status == 1 }
                    list.forEach {
                        monitorList!!.add(
                            MonitorCamerListBean.DataBean(
                                it.deviceSerial,
                                1,
                                it.deviceName,
                                it.status,
                                "1",
                                "https://i.ys7.com/assets/imgs/public/homeDevice.jpeg",
                                0,
                                2,
                                1
                            )
                        )
                    }
                    // The same variable is reused for the remaining devices, and their order is
                    // kept as well.
                    list = result.data.filter { it.status != 1 }
                    list.forEach {
                        monitorList!!.add(
                            MonitorCamerListBean.DataBean(
                                it.deviceSerial,
                                1,
                                it.deviceName,
                                it.status,
                                "1",
                                "https://i.ys7.com/assets/imgs/public/homeDevice.jpeg",
                                0,
                                2,
                                1
                            )
                        )
                    }
                    if (monitorList!!.size == 0) {
                        monitorIconAdapter.setEmptyView(notDataView)
                    }
                    monitorIconAdapter.notifyDataSetChanged()
                    switch_layout_monitor_list.setRefreshing(false)
                } else {
                    enptyTip.setText(result.toString())
                    monitorIconAdapter.setEmptyView(notDataView)
                    monitorIconAdapter.notifyDataSetChanged()
                    switch_layout_monitor_list.setRefreshing(false)
                }
            }, Consumer<Throwable> { error ->
                Log.e("MonitorListActivity", "请求错误error:" + error.toString())
                enptyTip.setText(error.toString())
                monitorIconAdapter.setEmptyView(notDataView)
                monitorIconAdapter.notifyDataSetChanged()
                switch_layout_monitor_list.setRefreshing(false)

            })
    }

    /**
     * Fetches the cover picture for one device and appends one entry for it, without clearing the
     * list or stopping the refresh spinner.
     */
    fun getDevicePic(deviceList: MonitorDeviceListBean.DataBean) {
        // The default cover is used unless the reply gives a non-empty first picture.
        var coverPic = "https://i.ys7.com/assets/imgs/public/homeDevice.jpeg"
        params.set("accessToken", accesstoken)
        params.set("deviceSerial", deviceList.deviceSerial)
        retrofitService.getDevicePicList(params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<MonitorDevicePicBean> { result ->
                if (result.code == "200") {
                    // Only the first picture is considered, and an empty list or an empty string
                    // keeps the default.
                    if (!result.data.isEmpty()) {
                        if (result.data[0].coverPic.length > 0) {
                            coverPic = result.data[0].coverPic.toString()
                        }

                    }
                }
                // The entry is added for any reply code; only its cover depends on the result.
                monitorList!!.add(
                    MonitorCamerListBean.DataBean(
                        deviceList.deviceSerial,
                        1,
                        deviceList.deviceName,
                        deviceList.status,
                        "1",
                        coverPic,
                        0,
                        2,
                        1
                    )
                )
                monitorIconAdapter.notifyDataSetChanged()
                Log.e("MonitorListActivity", "getDevicePicSuccess:" + result.toString())

            }, Consumer<Throwable> { error ->
                Log.e("MonitorListActivity", "getDevicePic:" + error.toString())
                // On a request error the device is still listed, with the default cover.
                monitorList!!.add(
                    MonitorCamerListBean.DataBean(
                        deviceList.deviceSerial,
                        1,
                        deviceList.deviceName,
                        deviceList.status,
                        "1",
                        coverPic,
                        0,
                        2,
                        1
                    )
                )
                monitorIconAdapter.notifyDataSetChanged()

            })
    }

    /**
     * Hands the error to failCode, then shows the same empty view and ends the spinner, as the
     * list requests do when they fail.
     */
    override fun getMonitorKeyFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
        enptyTip.setText(errorMessage)
        monitorIconAdapter.setEmptyView(notDataView)
        monitorIconAdapter.notifyDataSetChanged()
        switch_layout_monitor_list.setRefreshing(false)
    }


    private val monitorKeyPresenter by lazy {
        MonitorKeyPresenter()
    }

    /**
     * The three values are saved before the list request, so the request and later item clicks use
     * the new token and app key.
     */
    override fun getMonitorKeySuccess(result: MonitorKeyBean) {
        cameraType = result.device_camera_appkey.camera_type
        accesstoken = result.device_camera_appkey.camera_token
        appkey = result.device_camera_appkey.app_key
        if (cameraType == 2) {
            getCameraDevice()
        } else {
            getDevice()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monitor_list)
        (monitorKeyPresenter as MonitorKeyPresenter).attachView(this)

        // The close button only finishes the activity.
        img_monitor_list_close.setOnClickListener {
            finish()
        }
        recycle_monitor_list.adapter = monitorIconAdapter
        // position indexes monitorList directly, and the channel number is passed as a String
        // extra.
        monitorIconAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(this@MonitorListActivity, MonitorDetailActivity::class.java)
                    .putExtra("deviceSerial", monitorList[position].deviceSerial)
                    .putExtra("channelNo", monitorList[position].channelNo.toString())
                    .putExtra("appkey", appkey)
            )
        }

        val inflater = layoutInflater
        var parent = recycle_monitor_list.parent as ViewGroup
        // The view is inflated with the RecyclerView's parent for layout params but not attached,
        // so the adapter can host it as its empty view.
        var notData = inflater.inflate(R.layout.empty_view, parent, false)
        notDataView = notData
        enptyTip = notData.findViewById(R.id.empty_view_tv)
        // This default label stays until a failure writes an error message into it.
        enptyTip.text = "暂无监控数据"
        monitorIconAdapter.notifyDataSetChanged()

        // First load; a pull to refresh repeats the whole chain, starting again from the key
        // request.
        monitorKeyPresenter.getMonitorKey(selVillageId)
        switch_layout_monitor_list.setOnRefreshListener {
            monitorKeyPresenter.getMonitorKey(selVillageId)
            switch_layout_monitor_list.setRefreshing(true)
        }
        // The spinner is shown for the first load, and each completion path of the list requests
        // turns it off.
        switch_layout_monitor_list.setRefreshing(true)

        val logging = HttpLoggingInterceptor()
        // At BODY level every request and response body is written to the log.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY)

        val client = OkHttpClient.Builder()
            .addInterceptor(logging)
            .build()
        // The Gson converter and RxJava2 call adapter let service methods return the observables
        // that the request methods subscribe to.
        retrofit = Retrofit.Builder()
            .baseUrl(Constant.YS7_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        // The key callbacks call into retrofitService, so they must not run before this assignment
        // at the end of onCreate.
        retrofitService = retrofit.create(MonitorDetailGetTokenBean::class.java)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into this activity; the Retrofit
        // subscriptions are not disposed.
        monitorKeyPresenter.detachView()
    }

    /**
     * Left empty because the refresh spinner serves as the loading indicator.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {
    }
}
