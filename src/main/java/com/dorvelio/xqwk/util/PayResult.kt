package com.dorvelio.xqwk.util

import android.text.TextUtils

/**
 * The result map Alipay's PayTask returns: resultStatus ("9000" = paid), result, memo.
 */
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = null
        private set
    var result: String? = null
        private set
    var memo: String? = null
        private set

    init {
        if (rawResult != null) {
            for (key in rawResult.keys) {
                when {
                    TextUtils.equals(key, "resultStatus") -> resultStatus = rawResult[key]
                    TextUtils.equals(key, "result") -> result = rawResult[key]
                    TextUtils.equals(key, "memo") -> memo = rawResult[key]
                }
            }
        }
    }

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
