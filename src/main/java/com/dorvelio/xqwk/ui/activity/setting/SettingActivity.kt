/*
 * Settings screen that sends every tapped row through one shared click listener: close, open the
 * phone-change or password screens, show a notice for the pay-password row, or open a confirmation
 * dialog for logout or cache clearing. Both dialogs live in the single tipDialog field, and
 * onDestroy dismisses whichever one is still showing. Logout clears stored preferences, Linphone
 * auth info and push, then restarts MainActivity as a fresh task.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import com.mob.pushsdk.MobPush
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.DataCleanManager
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity() {
    var mtoken: String by Preference("token", "")
    var userid: String by Preference("userid", "")
    var tipDialog: DialogTip? = null
    // Delegated to Preference under the key "isWelacome" with an empty default; logout writes
    // "yes" here.
    private var isWelcame: String by Preference("isWelacome", "")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        img_setting_close.setOnClickListener(clickListener)
        line_seting_chang_phone.setOnClickListener(clickListener)
        line_seting_chang_loger_passwork.setOnClickListener(clickListener)
        btn_home_exit.setOnClickListener(clickListener)
        line_seting_chang_pay_passwork.setOnClickListener(clickListener)
        tv_clear_message.setOnClickListener(clickListener)
    }

    // Shared by all six clickable views and dispatches on the view id; any other id matches no
    // branch and does nothing.
    private val clickListener = View.OnClickListener {

        when (it.id) {
            R.id.img_setting_close -> {
                finish()
            }
            R.id.line_seting_chang_phone -> {
                val intent = Intent(this, ChangePhoneActivity::class.java)
                startActivity(intent)
            }
            R.id.line_seting_chang_loger_passwork -> {
                val intent = Intent(this, SettingPassworkTwoActivity::class.java)
                startActivity(intent)
            }
            R.id.btn_home_exit -> {
                // A new dialog is built on every tap and replaces any earlier one held in
                // tipDialog.
                tipDialog = DialogTip(this)
                tipDialog?.setMessage("确认退出登录？")
                tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                    override fun onYesClick() {
                        // Stored values are cleared first, then auth info and push are stopped; if
                        // LinphoneService.getInstance() returns null, cleanAuthInfo is skipped.
                        Preference.clearPreference()
                        LinphoneService.getInstance()?.cleanAuthInfo()
                        MobPush.stopPush()
                        // Written after clearPreference has run, so this write comes after the
                        // clear.
                        isWelcame = "yes"
                        Log.e(this@SettingActivity.javaClass.simpleName, "isWelcame = $isWelcame")
                        // NEW_TASK together with CLEAR_TASK removes the activities in the current
                        // task, so MainActivity becomes the root and Back cannot return to this
                        // screen.
                        val intent = Intent(this@SettingActivity, MainActivity::class.java)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intent)
                    }

                })
                tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                    override fun onNoClick() {
                        tipDialog?.dismiss()
                    }

                })
                tipDialog?.show()
            }
            R.id.line_seting_chang_pay_passwork -> {
                showToastCenter(getString(R.string.tip_no_user))
            }
            R.id.tv_clear_message -> {
                tipDialog = DialogTip(this)
                tipDialog?.setMessage("清除缓存会导致下载的内容删除，是否确定？")
                tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                    override fun onYesClick() {
                        // The size is read before clearing so the toast can show it, then read
                        // again afterwards; the success toast appears only when the second reading
                        // is exactly the string "0K".
                        Toasts("缓存数据为" + DataCleanManager.getTotalCacheSize(this@SettingActivity))
                        DataCleanManager.clearAllCache(this@SettingActivity)
                        if (DataCleanManager.getTotalCacheSize(this@SettingActivity) == "0K") {
                            Toasts("数据清除成功")
                        }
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
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that is still showing so its window is not left attached to the
        // destroyed activity.
        tipDialog?.let { if (it.isShowing) it.dismiss() }
    }
}
