/*
 * Receives callbacks from the WeChat open SDK. onCreate builds the API object and hands it the
 * launching intent. The SDK then calls back onReq for requests sent from WeChat and onResp for
 * results of calls this app made. Both callbacks can finish the activity, some after opening
 * another screen.
 */
package com.dorvelio.xqwk.association.wxapi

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
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_impower_success.*

/*
* 初次授权成功后跳转的页面
* */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    
    var wxApi: IWXAPI? = null
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_success)
        // The false argument turns off the SDK's signature check. The same string resource serves
        // as the app id here and for registerApp below.
        wxApi = WXAPIFactory.createWXAPI(this, resources.getString(R.string.wei_xin_app_id), false)
        // Passes the intent that launched this screen to the SDK, which decodes it and calls onReq
        // or onResp on this handler.
        wxApi!!.handleIntent(intent, this)
        wxApi!!.registerApp(resources.getString(R.string.wei_xin_app_id))
        img_impower_success_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }
    
    override fun onReq(req: BaseReq?) {
        // A null request has no type and falls to else, doing nothing. Only a show-message request
        // has any effect.
        when (req?.type) {
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> {
                
            }
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> {
                // The cast holds because the type matched COMMAND_SHOWMESSAGE_FROM_WX. The
                // request's message is toasted before MainActivity is opened and this screen is
                // closed.
                showToastCenter(this, "对应小程序组件  onReq" + (req as ShowMessageFromWX.Req).message)

                startActivity(Intent(
                    this,
                    MainActivity::class.java
                ))
                finish()
            }
            else -> {
            }
        }
    }
    
    override fun onResp(resp: BaseResp?) {
        
        // The error code only picks a toast: none for success, separate texts for cancel and for
        // denial, and a generic one otherwise.
        when (resp!!.errCode) {
            
            BaseResp.ErrCode.ERR_OK -> {
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT)
                    .show()
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                Toast.makeText(this, "分享被拒绝", Toast.LENGTH_SHORT)
                    .show()
            }
            else -> Toast.makeText(this, "发送返回", Toast.LENGTH_SHORT)
                .show()
        }
        // For a mini-program launch result, the returned extMsg is logged and Home_Activity is
        // opened. The closing finish below still runs for every response type.
        if (resp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            Log.e("TAG","对应小程序组件" + (resp as WXLaunchMiniProgram.Resp).extMsg.toString())
            finish()
            startActivity(Intent(
                this,
                Home_Activity::class.java
            ))
        }
        finish()
    }
    
}
