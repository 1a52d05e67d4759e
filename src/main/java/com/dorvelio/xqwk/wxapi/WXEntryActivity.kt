/*
 * Receives WeChat OpenSDK callbacks for this app. onCreate builds the IWXAPI from the app id
 * string resource and passes the launching intent to handleIntent, and the SDK then calls onReq or
 * onResp on this activity. onCreate also relabels the success layout for a share. onReq opens
 * MainActivity for show-message requests. onResp writes the auth code into responseInfo on
 * success, shows a toast for other error codes, opens Home_Activity for mini-program launch
 * responses, and always finishes the activity.
 */
package com.dorvelio.xqwk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_impower_success.*

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    // Null until onCreate assigns it, which is why the calls below use !!.
    private var api: IWXAPI? = null

    // Reads and writes go through the Preference delegate under the key "responseInfo", so the
    // assignment in onResp stores the code there.
    var responseInfo: String by Preference("responseInfo","")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_success)

        // The third argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(this, resources.getString(R.string.wei_xin_app_id), false);
        //如果没回调onResp，八成是这句没有写
        api!!.handleIntent(intent, this)

        //注册appId
        api!!.registerApp(resources.getString(R.string.wei_xin_app_id))

        img_impower_success_back.setOnClickListener {
            finish()
        }

        impower_top.setText("分享成功")
        text1.setText("分享成功！")
        // These views are hidden because this screen only reports a share.
        line_shear.visibility = View.GONE
        text.visibility = View.GONE

    }

    override fun onReq(resp: BaseReq?) {
        // A null request leaves type null, so the branch below is skipped.
        var type = resp?.getType()
        //判断是否是微信发送到第三方应用的请求
        if (type == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            //强制类型转换
            val showReq = resp as ShowMessageFromWX.Req
            showToastCenter(this,"对应小程序组件  onReq"+showReq.message)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }

    override fun onResp(resp: BaseResp?) {
        when (resp!!.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                // On success the response is treated as an auth response, and its code is stored
                // through the delegate.
                val code = (resp as SendAuth.Resp).code
                responseInfo = code
                finish()
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Toast.makeText(this, "分享被拒绝", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(this, "发送返回", Toast.LENGTH_SHORT).show()
            }
        }

        // This check runs after the errCode branch, so a mini-program response is also handled by
        // errCode first.
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            val launchMiniProResp = resp as WXLaunchMiniProgram.Resp
            val extraData = launchMiniProResp.extMsg.toString() // 对应小程序组件
            Log.e("TAG","对应小程序组件$extraData")
            finish()
            // finish() does not end this method, so the next activity still starts.
            startActivity(Intent(this, Home_Activity::class.java))
        }
        // Every response reaches this line, whatever its error code or type.
        finish()

    }



}
