/*
 * Builds signed and encrypted credentials. One method RSA-signs a message. The other packs the
 * stored user id and token with a nonce and a timestamp in seconds into JSON, then RSA-encrypts
 * it. Both methods return an empty string on failure and report the exception to CrashReport.
 */
package com.dorvelio.xqwk.retrofit

import android.content.Context
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RSA
import org.json.JSONObject

object IdTokenMessage {

    //授权码及设备id签名
    fun getAuthcodeSignature(message: String): String {
        var signture = ""
        try {
            signture = RSA.sign(message, "YOUR_RSA_PRIVATE_KEY")
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        return signture
    }

    /**
     * Accepts only ASCII digits, checked by char codes 48 to 57. "12a" fails at 'a', and an empty
     * string passes because the loop never runs.
     */
    fun isNumeric(str: String): Boolean {
        for (i in str.indices) {
            if (str[i].toInt() < 48 || str[i].toInt() > 57) {
                return false
            }
        }
        return true
    }

    //安全验证用户信息加密
    fun putSafeMessage(context: Context): String {
        var userid by Preference("userid", "")
        var mtoken by Preference("token", "")
        var SafeMessage = JSONObject()
        SafeMessage.put("tokenkey", mtoken)
        // Non-digit ids become 0, and so does an empty id, which isNumeric accepts: "42" gives 42,
        // while "" and "abc" both give 0.
        SafeMessage.put("userid", if (isNumeric(userid)) userid.run { if (isNotEmpty()) toInt() else 0 } else 0)
        // The nonce is the next id from the shared flow IdWorker, converted to a string.
        SafeMessage.put("noncestr", IdWorker.getFlowIdWorkerInstance().nextId().toString())
        // Whole seconds only: 5999 ms becomes 5.
        SafeMessage.put("timestamp", (System.currentTimeMillis() / 1000).toInt())

        var SafeMessageEncrypt = ""
        try {
            SafeMessageEncrypt = RSA.encrypt(SafeMessage.toString(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAwDjwctlDI4fGqAsrxbfsduWvKoWSPAlZoP97aZ9z39uEfLVW5avczTrFAoyXeecue7HQ1ci5TUZ6DW2Ekk1X/7nlVHZ85mdA2nBs9zkyHbOwrlHfwwQ/Hierh/1D8W82qjQrdFppoo/sJxcoUJaGuaD0N9dCS7Y4RxIHCGkhyEsJfbQBI1n758vGD5Wi5FTmGAhw5zqTMnj2UxHxEL/2/NzYOoHwvO0KNIiQB+HlrKwKlIfOptYang+CoUNIWYt6M6zd+CdPbR1O+cEicQ7YecMli+N337k0krDx4qGT0R3cr/ow5oNq1wCWh6tOC7r/eAVWz4j6WLXkIRVkGDWCAwIDAQAB")
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
        return SafeMessageEncrypt
    }
}
