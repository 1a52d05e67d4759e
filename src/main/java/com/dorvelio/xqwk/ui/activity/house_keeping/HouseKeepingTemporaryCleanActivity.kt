/*
 * Builds the temporary-cleaning form. onCreate attaches a GetRoomMessagePresenter, wires one
 * shared click listener to every control and requests rooms for the stored user id. The success
 * callback fills the parallel lists roomMessages and roomNames and preselects the first room.
 * RankingPopupWindow lists let the user pick a duration or a room, and their listeners write the
 * choice back into the form. isGrade tracks the general/premium toggle, and the presenter is
 * detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.house_keeping

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter

class HouseKeepingTemporaryCleanActivity : BaseActivity(), GetRoomMessageView.View {
    override fun dismissLoading() {
    }

    override fun showLoading() {
    }

    /**
     * Appends rather than replaces, so both lists stay index-aligned only because they are filled
     * together here; an empty result leaves the form and roomUuid untouched.
     */
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        if (!result.myroomlist.isEmpty()){
            val myroomlist = result.myroomlist
            roomMessages.addAll(myroomlist)

            for (i in 0 until myroomlist.size){
                Logger.e("myroomlist: ${myroomlist}")
                roomNames.add(myroomlist[i].roomname)
            }
            // Preselecting index 0 sets roomUuid before the room popup can ever open, since that
            // popup needs more than one room.
            findViewById<TextView>(R.id.tv_hk_temporary_select_room_show).setText(roomNames[0])

            roomUuid = roomMessages[0].roomuuid
        }
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
    }


    /**
     * userId comes from Preference storage under the key userid, empty by default, and is the
     * value passed to getImpowerRoomMessage.
     */
    private val userIdPreference = Preference("userid","")
    private var userId:String by userIdPreference
    lateinit var showTypeWindow: RankingPopupWindow
    /**
     * Set only by the success callback or the room popup; reading it before rooms arrive throws
     * UninitializedPropertyAccessException.
     */
    lateinit var roomUuid:String
    var timeOption: OptionsPickerView<String>? = null
    var isGrade:Boolean = false          //是否是优质家政人员标记  true:是    false：否

    var roomNames = mutableListOf<String>()
    var roomMessages = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    /**
     * lazy yields one presenter instance, so the same object is attached in onCreate and detached
     * in onDestroy.
     */
    private  val presenterLazy = lazy { GetRoomMessagePresenter() }
    private  fun getPresenter(): GetRoomMessagePresenter = presenterLazy.value

    private fun getUserid() = userId

    private fun setUserid(userid: String) {
        userId = userid
    }

    var houseNames = mutableListOf("1小时", "2小时", "3小时", "4小时", "5小时")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_keeping_temporary_clean)
        getPresenter().attachView(this)
        findViewById<ImageView>(R.id.img_temporary_clean_close).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_select_general).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_select_general).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_select_grade).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_select_grade).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_hk_temporary_select_house).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_hk_temporary_select_room).setOnClickListener(clickListener)

        getPresenter().getImpowerRoomMessage(getUserid())

        initTimeOptionPicker()
    }

    /**
     * The custom layout's finish button calls returnData, which hands the current selection to the
     * OnOptionsSelectListener, then dismisses the picker; isDialog(true) shows it as a centred
     * dialog.
     */
    fun initTimeOptionPicker() {
        timeOption = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->

        }).setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v ->
            //自定义布局中的控件初始化及事件处理
            ((v?.findViewById<TextView>(R.id.tv_dialog_select_finish)) as TextView)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            timeOption?.returnData()
                            timeOption?.dismiss()
                        }
                    })
        })//选择器布局
                .setTextColorCenter(getResources().getColor(R.color.colorgreen_btn)) //设置选中项文字颜色
                .isDialog(true) //是否开启模拟对话框窗口（需设置setOutSideCancelable(false),上下左右都不靠边，不设置则默认在底部）
                .build<String>()
    }

    /**
     * One listener serves every control by branching on the clicked view id; the image and text of
     * each option share a branch, so tapping either has the same effect.
     */
    val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_select_general,R.id.img_select_general -> {
                    findViewById<ImageView>(R.id.img_select_general).setImageResource(R.drawable.house_keep_chose)
                    findViewById<ImageView>(R.id.img_select_grade).setImageResource(R.drawable.house_keep_unchose)
                    isGrade = false
                }
                // Premium swaps the two check images and sets isGrade; the general branch above
                // does the reverse.
                R.id.tv_select_grade,R.id.img_select_grade -> {
                    findViewById<ImageView>(R.id.img_select_grade).setImageResource(R.drawable.house_keep_chose)
                    findViewById<ImageView>(R.id.img_select_general).setImageResource(R.drawable.house_keep_unchose)
                    isGrade = true
                }
                R.id.img_temporary_clean_close ->{
                    finish()
                }
                R.id.line_hk_temporary_select_house -> {
                    // Each tap builds a new popup over the duration row, passing the label now
                    // shown and the listener that writes the pick back.
                    showTypeWindow = RankingPopupWindow(
                            this@HouseKeepingTemporaryCleanActivity, houseNames, findViewById<TextView>(R.id.tv_hk_temporary_select_house_show).text.toString()
                            , selectHouseListener, findViewById<LinearLayout>(R.id.line_hk_temporary_select_house), 2.6,30
                    )
                }
                R.id.line_hk_temporary_select_room -> {
                    // Zero or one room leaves nothing else to choose, so a toast replaces the
                    // popup; with one room, the preselected room stays.
                    if (roomNames.size <=1){
                        showToastCenter(this@HouseKeepingTemporaryCleanActivity,"暂无多余的房间可选择")
                    }else{
                        showTypeWindow = RankingPopupWindow(
                                this@HouseKeepingTemporaryCleanActivity, roomNames, findViewById<TextView>(R.id.tv_hk_temporary_select_room_show).text.toString()
                                , selectRoomListener, findViewById<LinearLayout>(R.id.line_hk_temporary_select_room), 1.5,40
                        )
                    }
                }
            }

        }

    }


    val selectHouseListener = object : RankingPopupWindow.Listener {
        override fun onPopupWindowDismissListener() {
        }

        override fun onItemClickListener(position: Int) {
            findViewById<TextView>(R.id.tv_hk_temporary_select_house_show).setText(houseNames[position])

        }
    }
    val selectRoomListener = object : RankingPopupWindow.Listener {
        override fun onPopupWindowDismissListener() {
        }

        // The same position indexes both lists, so the shown name and roomUuid refer to the same
        // room.
        override fun onItemClickListener(position: Int) {
            findViewById<TextView>(R.id.tv_hk_temporary_select_room_show).setText(roomNames[position])
            roomUuid = roomMessages[position].roomuuid
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate and ends the presenter's link to this activity on
        // destruction.
        getPresenter().detachView()
    }
}
