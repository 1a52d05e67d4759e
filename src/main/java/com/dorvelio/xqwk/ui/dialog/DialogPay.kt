/*
 * Builds a full-width payment dialog anchored to the bottom of the screen. It shows the amount due
 * and lets the user choose between two payment options before confirming. onCreateDialog reads the
 * amount from the fragment arguments, inflates the layout, and wires up the two option rows and
 * the pay button. The choice is kept in a local flag captured by the click lambdas, and the pay
 * button reports it to the host activity.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.SpannableStringUtils

/**
 * 选择支付方式
 */
class DialogPay:DialogFragment() {

    private lateinit var mPayTypeListener: PayTypeListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        var payMoney = ""
        // Arguments must be set before the dialog is created, because the !! throws when none were
        // supplied. An empty bundle leaves the amount as an empty string.
        val arguments = getArguments()!!
        if (!arguments.isEmpty){
            payMoney = arguments.getString("payMoney")
        }
        // With payMoney "30" the text reads 需缴金额：30元. It is built from the label and then the
        // amount plus 元, each followed by its own setForegroundColor call.
        val stringStyle = SpannableStringUtils.getBuilder("需缴金额：")
            .setForegroundColor(activity!!.resources.getColor(R.color.color_original))
            .append(payMoney+"元")
            .setForegroundColor(activity!!.resources.getColor(R.color.coolor_red_rde))
            .create()

        val dialog = Dialog(activity, R.style.recharge_pay_dialog)
        val root = activity!!.layoutInflater.inflate(R.layout.dialog_pay_type, null)
        val img_wx_select = root.findViewById(R.id.img_pay_weixing_select) as ImageView
        val img_zfb_select = root.findViewById(R.id.img_pay_zifu_select) as ImageView

        val line_weixin_select = root.findViewById(R.id.line_pay_weixing_select) as LinearLayout
        val line_zifu_select = root.findViewById(R.id.line_pay_zifu_select) as LinearLayout

        val pay_money = root.findViewById(R.id.tv_pay_money) as TextView
        val btn_pay = root.findViewById(R.id.btn_pay) as Button
        dialog.setContentView(root)

        // Throws ClassCastException while the dialog is being created if the host activity does
        // not implement PayTypeListener.
        mPayTypeListener = activity as PayTypeListener

        pay_money.text = stringStyle
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
        // Tapping outside closes the dialog without going through the pay button, so the listener
        // is not called in that case.
        dialog.setCanceledOnTouchOutside(true)


        // Starts true, so tapping pay without touching either row reports the first option. Each
        // row tap swaps the two check images and updates this flag.
        var isWX = true

        line_weixin_select.setOnClickListener {

            img_wx_select.setImageResource(R.drawable.dw_select_green_true)
            img_zfb_select.setImageResource(R.drawable.dw_select_green_false)

            isWX = true
        }
        line_zifu_select.setOnClickListener {
            img_zfb_select.setImageResource(R.drawable.dw_select_green_true)
            img_wx_select.setImageResource(R.drawable.dw_select_green_false)
            isWX = false
        }
        
        btn_pay.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Reports the current flag, then closes the dialog, so each pay tap produces
                // exactly one callback.
                mPayTypeListener.onPayTypeListener(isWX)
                dialog.dismiss()
            }
        })

        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
    interface PayTypeListener {
        fun onPayTypeListener(isWX:Boolean)
    }
}
