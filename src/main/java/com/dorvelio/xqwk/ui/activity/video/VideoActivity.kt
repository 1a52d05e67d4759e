/*
 * Shows the video intercom home screen and keeps the Linphone core's SIP accounts in line with the
 * rooms the server reports for the stored userid. onCreate attaches the presenter and starts the
 * room request; the answer arrives in getImpowerRoomMessageSuccess, which adds, keeps or deletes
 * proxy configs. onCreate also runs a staged permission prompt driven by the persisted
 * isVideoFirst value, then wires the back button, a settings popup, the property-call button and
 * the do-not-disturb entry. Fields declared with the Preference delegate read and write stored
 * settings, so their values outlive the activity.
 */
package com.dorvelio.xqwk.ui.activity.video

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.dialog.DialogSelect
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.PermissionPageUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.isForeground
import com.dorvelio.xqwk.util.showToastCenter

import org.linphone.core.CoreException
import org.linphone.core.ProxyConfig
import org.linphone.core.TransportType

class VideoActivity : BaseActivity(), GetRoomMessageView.View {
    private var videoCloase by Preference("videoStatue", false)
    private var loginStatus by Preference("linphone_status_status", false)
    private var userPhone by Preference("username_phone", "")
    private var userid by Preference("userid", "")
    private var selVillageList by Preference("sel_village", "")//获取可以呼叫的小区列表
    /**
     * Three states are used: empty means the screen was never opened, "isVideoFirst" means the
     * settings prompt was shown, and "isVideoNotifyFirst" means the notification check has also
     * run; onCreate moves it forward one step per opening.
     */
    private var isVideoFirst by Preference("is_video_first", "")//是否是第一次进入该界面
    var villageListBean: VillageListBean? = null
    private var dialog: DialogTip? = null
    /**
     * Filled in the same order as the village list handed to DialogSelect, because the item id the
     * dialog returns is used as an index into this list.
     */
    private var villageList: MutableList<UserPermissionBean.InitinfoBean.Village_listBean> =
            ArrayList()//弹出选择呼叫设备dialog里面数据源
    private val getRoomMessagePresenter: GetRoomMessagePresenter by lazy {
        GetRoomMessagePresenter()
    }
    /**
     * Position 0 of this popup opens the permission page; any other position opens the
     * notification settings.
     */
    private var showList = mutableListOf("设置锁屏显示", "设置来电通知")

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * Each room in myroomlist needs an account named "1" followed by its roomuuid, and one account
     * is named after userPhone. proxyList starts as a copy of every existing config, and each
     * config that matches is taken out of it, so whatever remains is no longer wanted and gets
     * deleted. Example: configs "1A", "1B" and "555" with rooms A and C and userPhone "555": "1A"
     * and "555" stay, "1C" is created and "1B" is removed.
     */
    @Throws(CoreException::class)
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // An empty room list skips the whole method, so existing accounts are kept rather than all
        // deleted.
        if (result.myroomlist.isNotEmpty()) {
            //如果注册号不存在，执行新建。
            if (LinphoneService.lc == null) {
                // Without a core there is nothing to compare against, so no account is created
                // either.
                return
            }
            // A separate copy is used so that removals do not touch the core's list, which the
            // loop at 70 walks.
            var proxyList = ArrayList<ProxyConfig>()
            proxyList.addAll(LinphoneService.lc!!.proxyConfigList)
            var isPhoneAccount = false
            for (roomBean in result.myroomlist) {
                var isLinphoneAccount = false
                // The core's full list is walked once for every room, so the phone check repeats;
                // removing a config that was already taken out of proxyList leaves the list
                // unchanged.
                for (proxyConfig in LinphoneService.lc!!.proxyConfigList) {
                    if (proxyConfig.identityAddress.username == "1" + roomBean.roomuuid) {
                        isLinphoneAccount = true
                        proxyList.remove(proxyConfig)
                    }
                    if (proxyConfig.identityAddress.username == userPhone) {
                        isPhoneAccount = true
                        proxyList.remove(proxyConfig)
                    }
                }
                if (!isLinphoneAccount) {
                    // The prefixed roomuuid fills the first three arguments and roomname the
                    // fourth, over TCP; the last argument is false here but true for the phone
                    // account below.
                    LinphoneService.instance?.saveNewAccount(
                            "1" + roomBean.roomuuid, "1" + roomBean.roomuuid, "1" + roomBean.roomuuid,
                            roomBean.roomname, null, null, "voip.example", TransportType.Tcp, false
                    )
                }
            }
            // isPhoneAccount is collected across all rooms, so the phone account is created at
            // most once per call.
            if (!isPhoneAccount) {
                LinphoneService.instance?.saveNewAccount(userPhone, userPhone, userPhone, userPhone, null, null, "voip.example", TransportType.Tcp, true)
            }
            //如果有待删除列表，执行删除。
            if (proxyList.size > 0) {
                for (proxyConfig in proxyList) {
                    // Each leftover config has registration switched off, then its auth info and
                    // the config itself are removed from the core.
                    proxyConfig.enableRegister(false)
                    LinphoneService.lc!!.removeAuthInfo(proxyConfig.findAuthInfo())
                    LinphoneService.lc!!.removeProxyConfig(proxyConfig)
                }
            }
            //刷新注册
            LinphoneService.lc!!.refreshRegisters()
        }
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        getRoomMessagePresenter.attachView(this)
        // Uses the stored userid; the result comes back through getImpowerRoomMessageSuccess or
        // getImpowerRoomMessageFailed.
        getRoomMessagePresenter.getImpowerRoomMessage(userid)

        // On the very first opening only the OpenSetting prompt runs, and the marker is advanced
        // so that the next opening runs the notification check instead.
        if (isVideoFirst == "") {
            OpenSetting(
                this,
                "您需要打开\"锁幕显示\" \"后台弹出界面\" 才可接听到来电，是否前去设置权限？"
            )
            isVideoFirst = "isVideoFirst"
        } else if (isVideoFirst == "isVideoFirst") {
            // The tip dialog appears only when notifications are off, but the marker at 150
            // advances either way, so later openings show neither prompt.
            var notificationManagerCompat = NotificationManagerCompat.from(this)
            if (notificationManagerCompat.areNotificationsEnabled()) {
            } else {
                dialog = DialogTip(this@VideoActivity)
                dialog?.setMessage("系统通知未开启,将不能及时收到消息通知(如：门口机来电),请前往开启")
                dialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                    override fun onYesClick() {
                        val intent = Intent()
                        // The settings intent depends on the platform level: Android O and later
                        // pass the package through the APP_PACKAGE extra; Lollipop up to O pass
                        // app_package and app_uid; older versions open the app details page
                        // through a package URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            intent.putExtra("app_package", packageName)
                            intent.putExtra("app_uid", applicationInfo.uid)
                        } else {
                            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                            intent.data = Uri.fromParts("package", packageName, null)
                        }
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        dialog?.dismiss()
                    }
                })
                dialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                    override fun onNoClick() {
                        dialog?.dismiss()
                    }
                })
                dialog?.show()
            }
            isVideoFirst = "isVideoNotifyFirst"
        }
        findViewById<ImageView>(R.id.img_voideo_record_back).setOnClickListener {
            finish()
        }
        //弹出选择界面
        findViewById<ImageView>(R.id.img_share_qr_code).setOnClickListener {
            RankingPopupWindow(
                this, showList, "", object : RankingPopupWindow.Listener {
                    override fun onPopupWindowDismissListener() {
                    }

                    override fun onItemClickListener(position: Int) {
                        if (position == 0) {
                            PermissionPageUtils.start(this@VideoActivity, true)
                        } else {
                            val intent = Intent()
                            // The same three-way intent choice as in the notification tip dialog
                            // in onCreate.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                                intent.putExtra("app_package", packageName)
                                intent.putExtra("app_uid", applicationInfo.uid)
                            } else {
                                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                                intent.data = Uri.fromParts("package", packageName, null)
                            }
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    }
                }, findViewById<ImageView>(R.id.img_share_qr_code), 1.8, 45
            )
        }

        //呼叫物业
        findViewById<LinearLayout>(R.id.line_call_wy).setOnClickListener {
            // If the service has no instance, the click is ignored without any message.
            if (LinphoneService.instance == null) {
                return@setOnClickListener
            }
            // A false isConnect result is reported as a failed call with a hint to turn off
            // do-not-disturb.
            if (!LinphoneService.instance!!.isConnect()){
                showToastCenter(this,"呼叫失败，请关闭免打扰")
            } else {
                // The village JSON is parsed again on every click, so the latest stored selection
                // is used.
                villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
                if (villageListBean != null && villageListBean!!.village_list.isNotEmpty()) {
                    //判断可以呼叫物业的列表大小是不是1 不是1有可能是0的二种情况
                    if (villageListBean!!.village_list.size > 1) {
                        //弹出dialog选择呼叫物业
                        villageList.clear()
                        for (count in 0 until villageListBean!!.village_list.size) {
                            villageList.add(villageListBean!!.village_list[count])
                        }
                        val dialogSelect = DialogSelect(this)
                        Logger.e(Gson().toJson(villageList))
                        dialogSelect.setMessage(villageList)
                        dialogSelect.setonClickIdListener(object : DialogSelect.onClickIdListener {
                            // itemId indexes villageList, whose sipid becomes the callNumber
                            // extra, and callout is set to true for VideoCallOutWyActivity.
                            override fun onItemClick(itemId: Int) {
                                dialogSelect.dismiss()
                                //选择后直接拨打电话
                                startActivity(
                                    Intent(this@VideoActivity, VideoCallOutWyActivity::class.java)
                                        .putExtra("callout", true)
                                        .putExtra("callNumber", villageList[itemId].village_sipid)
                                )
                            }
                        })
                        dialogSelect.show()
                    } else if (villageListBean!!.village_list.size == 1) {
                        //已经判断是有数据所以只会走size = 1的情况
                        startActivity(
                            Intent(this@VideoActivity, VideoCallOutWyActivity::class.java)
                                .putExtra("callout", true)
                                .putExtra("callNumber",villageListBean!!.village_list[0].village_sipid)
                        )
                    } else {
                        showToastCenter(this@VideoActivity, "无小区管理设备")
                    }
                }
            }
        }

        // Do-not-disturb is handled by DisturbingActivity; this screen only opens it.
        findViewById<LinearLayout>(R.id.line_call_close).setOnClickListener {
            /**
             * 设置免打扰，不接收门口机呼叫
             */
            startActivity(Intent(this@VideoActivity, DisturbingActivity::class.java))
        }

        // Shows as a toast whether isForeground reports VideoCallInActivity, looked up by its
        // class name.
        findViewById<Button>(R.id.btn_test).setOnClickListener {
            showToastCenter(
                this@VideoActivity,
                isForeground(this@VideoActivity, VideoCallInActivity::class.java.name).toString()
            )
        }
    }

    /**
     * The presenter is detached, and a tip dialog that is still showing is dismissed so it does
     * not outlive this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        getRoomMessagePresenter.detachView()
        if (null != dialog) {
            if (dialog!!.isShowing()) {
                dialog!!.dismiss()
            }
        }
    }

}
