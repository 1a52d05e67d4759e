/*
 * Drives a CountDownTimer that restyles one button on every tick and once at finish, with the look
 * picked by the type string. For "main_get_auto_code" the button is unclickable while counting and
 * shows the seconds left, then becomes clickable again at finish. For "pay_put_btn" it is
 * clickable while counting and unclickable at finish. Any other type leaves the button unchanged,
 * and nothing happens until the caller calls start().
 */
package com.dorvelio.xqwk.util

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.CountDownTimer
import android.widget.Button

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseApplication

class MyCountDownTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    var bt: Button,
    var type: String
) :
    CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        when (type) {
            "main_get_auto_code" -> {
                bt.setText("重新获取\n验证码")
                bt.isClickable = true
                bt.setTextColor(Color.WHITE)
                bt.setBackgroundResource(R.drawable.login_btn_style)
            }
            "pay_put_btn" -> {
                bt.setText("缴费")
                // Once the countdown ends, the pay button stops accepting taps.
                bt.isClickable = false
                bt.setTextColor(Color.WHITE)
                bt.setBackgroundResource(R.drawable.btn_down_hui)
            }
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onTick(millisUntilFinished: Long) {
        when (type) {
            "main_get_auto_code" -> {
                bt.isClickable = false
                bt.setTextColor(BaseApplication.context.resources.getColor(R.color.colorgreen_btn))
                // Integer division drops the remainder, so a tick with 59600 ms left shows 59.
                bt.setText("${millisUntilFinished / 1000}s后重试")
                bt.setBackgroundResource(R.drawable.bgcolor)
            }
            "pay_put_btn" -> {
                bt.isClickable = true
                bt.setTextColor(Color.WHITE)
                bt.setBackgroundResource(R.drawable.login_btn_style)
                bt.setText("缴费（${millisUntilFinished / 1000}s）")
            }
        }

    }
}
