/*
 * Builds a full-width dialog pinned to the top of the screen that offers five community categories
 * plus a village switcher, and reports each choice through OnListener.onCompleted. The Builder
 * wires every item in init and keeps the five category views in itemList, so a selection
 * highlights one view and clears the other four. Clicks go through setUpdateUI, which highlights
 * and notifies, while setStatusId uses setUpdateUI2 to highlight without notifying. The village
 * item parses the persisted village JSON and, when there is more than one village, opens a
 * RankingPopupWindow whose pick notifies with the flag true and dismisses the dialog.
 */
package com.dorvelio.xqwk.ui.dialog.paypwddialog

import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.gson.Gson
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow

import java.util.ArrayList

class LabelPopupDialog {

    class Builder(activity: FragmentActivity) :
        BaseDialogFragment.Builder<Builder?>(activity), View.OnClickListener {
        /**
         * Lateinit, so setListener must be called before any item is clicked, or reading it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var listener: OnListener
        private var currentStatus = 0

        private var selVillageId: String by Preference("sel_village_id", "")
        private var userName: String by Preference("user_name", "")

        /**
         * JSON text of the selectable villages, read through the Preference delegate and parsed
         * again on every village click.
         */
        private var selVillageList: String by Preference("sel_village", "")
        private var villageName = ""


        private var villageListBean: VillageListBean? = null

        private val itemAll: TextView
        private val itemMsg: TextView
        private val itemMarket: TextView
        private val itemActivity: TextView
        private val itemMy: TextView
        private val itemVillage: TextView
        private val blowView: TextView
        /**
         * Only the five category views, never itemVillage, so resetting highlights never clears
         * the village label's background.
         */
        private val itemList: List<TextView>
        /** 点击事件 */
        fun setListener(listener: OnListener): Builder {
            this.listener = listener
            return this
        }

        init {
            setContentView(R.layout.dialog_community_chat_select)
            setAnimStyle(R.style.TopAnimStyle)
            setGravity(Gravity.TOP)
            setThemeStyle(R.style.MyDialog)
            // 设置宽高
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)

            itemAll = findViewById<TextView>(R.id.tv_community_item_all)
            itemMsg = findViewById<TextView>(R.id.tv_community_item_msg)
            itemMarket = findViewById<TextView>(R.id.tv_community_item_market)
            itemActivity = findViewById<TextView>(R.id.tv_community_item_activity)
            itemMy = findViewById<TextView>(R.id.tv_community_item_my)
            itemVillage = findViewById<TextView>(R.id.tv_community_item_village)
            blowView = findViewById<TextView>(R.id.tv_blow)
            itemAll.setOnClickListener(this)
            itemMsg.setOnClickListener(this)
            itemMarket.setOnClickListener(this)
            itemActivity.setOnClickListener(this)
            itemMy.setOnClickListener(this)
            itemVillage.setOnClickListener(this)

            // Built after the findViewById calls above, so every entry is a bound view.
            itemList = mutableListOf(itemAll, itemMsg, itemMarket, itemActivity, itemMy)
            blowView.visibility = View.INVISIBLE

        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_community_item_all -> {//全部
                    // Status numbers 0 to 4 match the cases in setStatusId, so a value given there
                    // highlights the same item that a click would.
                    setUpdateUI(v as TextView, 0)
                }
                R.id.tv_community_item_msg -> {//信息
                    setUpdateUI(v as TextView, 1)
                }
                R.id.tv_community_item_market -> {//集市
                    setUpdateUI(v as TextView, 2)
                }
                R.id.tv_community_item_activity -> {//活动
                    setUpdateUI(v as TextView, 3)
                }
                R.id.tv_community_item_my -> {//我的
                    setUpdateUI(v as TextView, 4)
                }
                R.id.tv_community_item_village -> {//切换小区
                   // Parsing and popup setup run inside a try, so any exception ends the click
                   // with the dialog unchanged.
                   try {
                       villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
                       val villageNameList = arrayListOf<String>()
                       // Parallel to villageNameList, so popup position 1 yields both the second
                       // village's name and its villageID.
                       val villageIdList = ArrayList<Int>()
                       for (village in villageListBean!!.village_list) {
                           villageNameList.add(village.villageName)
                           villageIdList.add(village.villageID)
                       }
                       // With zero or one village no popup opens and the click does nothing.
                       if (villageNameList.size > 1) {
                           RankingPopupWindow(activity, villageNameList, itemVillage.text.toString(),
                               object : RankingPopupWindow.Listener {
                                   override fun onItemClickListener(position: Int) {
                                        itemVillage.setText(villageNameList[position])
                                       // The village id travels in the status slot, and true tells
                                       // the receiver that this is a village change, not a
                                       // category.
                                       listener.onCompleted(
                                           villageNameList[position],
                                           villageIdList[position],true
                                       )
                                       // Only a village pick closes the dialog; category clicks
                                       // leave it open.
                                       dismiss()
                                   }

                                   override fun onPopupWindowDismissListener() {

                                   }
                               }, itemVillage, 2.0, 40
                           )
                       }
                   }catch (e:Exception){

                   }
                }

            }
        }

        /**
         * Ids outside 0 to 4 are still stored in currentStatus but change no highlight.
         */
        fun setStatusId(id: Int):Builder{
            currentStatus = id
            when (currentStatus) {
                0 -> setUpdateUI2( itemAll)
                1 -> setUpdateUI2( itemMsg)
                2 -> setUpdateUI2( itemMarket)
                3 -> setUpdateUI2( itemActivity)
                4 -> setUpdateUI2( itemMy)
            }
            return this
        }


        /**
         * For example, tapping the market item sets the grey background on it, nulls the
         * background of the other four, then calls onCompleted with its text, 2 and false.
         */
        fun setUpdateUI(v: TextView, status: Int) {
            v.setBackgroundResource(R.drawable.btn_down_hui_hui)

            val clickViewList = mutableListOf<TextView>()
            itemList.forEach { JobView ->
                if (JobView.id != v.id) {
                    clickViewList.add(JobView)
                }
            }
            clickViewList.forEach { jobView ->
                jobView.background = null
            }

            listener.onCompleted(
                v.text.toString(),
                status,false
            )

        }
        /**
         * Same highlight logic as setUpdateUI but without the callback, so presetting a status
         * before the dialog shows does not fire the listener.
         */
        fun setUpdateUI2( v: TextView) {
            v.setBackgroundResource(R.drawable.btn_down_hui_hui)

            val clickViewList = mutableListOf<TextView>()
            itemList.forEach { JobView ->
                if (JobView.id != v.id) {
                    clickViewList.add(JobView)
                }
            }
            clickViewList.forEach { jobView ->
                jobView.background = null
            }

        }

        /**
         * The label set here is also passed to RankingPopupWindow as the current choice when the
         * popup opens.
         */
        fun setVillage(text: String): Builder {
            itemVillage.text = text
            return this
        }

    }

    interface OnListener {
        /**
         * isChangVillage tells the two meanings of status apart: a category index 0 to 4 when
         * false, a villageID when true.
         */
        fun onCompleted(messageTip: String,status: Int,isChangVillage:Boolean)
    }

}
