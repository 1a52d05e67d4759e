/*
 * Shows a full-width popup menu with five community entries: all, messages, market, activity and
 * mine. Every entry only dismisses the popup. The first two do so through their own lambdas, and
 * the other three go through onClick. The popup is focusable and uses the TopAnimStyle animation.
 */
package com.dorvelio.xqwk.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.luck.picture.lib.widget.PhotoPopupWindow
import com.dorvelio.xqwk.R

class LabelPopupWindow(context: Context) :PhotoPopupWindow(context),View.OnClickListener {

    init {
       val view:View  = LayoutInflater.from(context).inflate(R.layout.dialog_community_chat_select, null)
        this.contentView = view

        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.isFocusable = true
        this.isTouchable =true
        this.animationStyle = R.style.TopAnimStyle
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        this.setBackgroundDrawable(ColorDrawable(0))
        this.isOutsideTouchable = false

        val mAll       = view.findViewById<TextView>(R.id.tv_community_item_all)
        val mMsg       = view.findViewById<TextView>(R.id.tv_community_item_msg)
        val mMarket    = view.findViewById<TextView>(R.id.tv_community_item_market)
        val mActive    = view.findViewById<TextView>(R.id.tv_community_item_activity)
        val mMy        = view.findViewById<TextView>(R.id.tv_community_item_my)

        mAll.setOnClickListener{
            this.dismiss()
        }

        mMsg.setOnClickListener{
            this.dismiss()
        }

        mMarket.setOnClickListener(this)
        mActive.setOnClickListener(this)
        mMy.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        // A null view matches no branch, and nothing happens. The all and messages branches are
        // not reached from init, because those two views have lambda listeners instead of this.
        when(v?.id){
            R.id.tv_community_item_all ->{
                dismiss()
            }
            R.id.tv_community_item_msg ->{
                dismiss()
            }
            R.id.tv_community_item_market ->{
                dismiss()
            }

            R.id.tv_community_item_activity ->{
                dismiss()
            }

            R.id.tv_community_item_my ->{
                dismiss()
            }
        }
    }
}
