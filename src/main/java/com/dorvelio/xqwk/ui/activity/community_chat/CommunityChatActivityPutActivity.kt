/*
 * Collects a community activity post and submits it as a multipart form through a presenter. The
 * post holds a title, content, location, deadline, start and end times, a participant cap and a
 * contact name and phone. One shared options picker serves four fields: each tap sets timeStatus
 * and reloads the picker's columns, and the picker's selection callback writes into the TextView
 * that timeStatus names. onCreate attaches the presenter and builds the picker before registering
 * click listeners, and onDestroy detaches it. On success the screen returns result code 1005 and
 * closes.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CommunityChatPutPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatPutView
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.replaceTime
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_community_chat_put.*

import okhttp3.MultipartBody

class CommunityChatActivityPutActivity : BaseActivity(), CommunityChatPutView.View, View.OnClickListener {

    /**
     * Each pair is a Preference delegate, so reading userid, selVillageId, userphon or userName
     * reads the stored value under that key.
     */
    private val userIdPreference = Preference("userid", "")
    private var userid: String by userIdPreference
    private val selVillageIdPreference = Preference("sel_village_id", "")
    private var selVillageId: String by selVillageIdPreference
    private val userPhonePreference = Preference("username_phone", "")
    private var userphon: String by userPhonePreference
    private val userNamePreference = Preference("user_name", "")
    private var userName: String by userNamePreference
    /**
     * Created on first access, which is the attachView call in onCreate.
     */
    private val communityChatPutPresenter: CommunityChatPutPresenter by lazy {
        CommunityChatPutPresenter()
    }

    private var timeOptionPicker: OptionsPickerView<String>? = null
    private var dayOptions = mutableListOf<String>()
    private var timeOptions = mutableListOf<String>()
    /**
     * Picks which TextView the shared picker's callback fills in; onClick sets it before every
     * show.
     */
    private var timeStatus: String = "community_activity_deadline"
    /**
     * The first entry stands for no cap and is sent as actmax -1; onCreate appends "1" to "99", so
     * index n holds "n" for n from 1 to 99.
     */
    private var personNumberOptions = mutableListOf("不限")

    /**
     * The callback reads dayOptions[option1] and timeOptions[option2] from the fields at selection
     * time, so callers must assign those lists before showing the picker; number mode uses only
     * option1.
     */
    fun initTimeOptionPicker() {
        timeOptionPicker = OptionsPickerBuilder(this,
                OnOptionsSelectListener { option1, option2, option3, v ->
                    when (timeStatus) {
                        "community_activity_startime" -> findViewById<TextView>(R.id.tv_community_activity_startime).text = "${dayOptions[option1]} ${timeOptions[option2]}"
                        "community_activity_endtime" -> findViewById<TextView>(R.id.tv_community_activity_endtime).text = "${dayOptions[option1]} ${timeOptions[option2]}"
                        "community_activity_deadline" -> findViewById<TextView>(R.id.tv_community_activity_deadline).text = "${dayOptions[option1]} ${timeOptions[option2]}"
                        "community_activity_number" -> findViewById<TextView>(R.id.tv_community_activity_number).text = "${personNumberOptions[option1]}"
                    }
                })
                .setLayoutRes(R.layout.dialog_identification_select_building,
                        CustomListener { v ->
                            val confirm = v?.findViewById<View>(R.id.tv_dialog_select_finish) as TextView
                            // The picker uses a custom layout, so this finish button must call
                            // returnData itself to deliver the selection to the callback, then
                            // close the dialog.
                            confirm.setOnClickListener {
                                timeOptionPicker?.returnData()
                                timeOptionPicker?.dismiss()
                            }
                        }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true)
                .build()

    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_community_activity_deadline -> {
                timeStatus = "community_activity_deadline"
                // Both column lists are rebuilt on every tap and given to setNPicker as two
                // independent columns with no third column.
                dayOptions = DateUtils.getNextMonthDayList()
                timeOptions = DateUtils.getAllDateTime()
                timeOptionPicker?.setNPicker(dayOptions, timeOptions, null)
                timeOptionPicker?.show()
            }
            R.id.tv_community_activity_startime -> {
                timeStatus = "community_activity_startime"
                dayOptions = DateUtils.getNextMonthDayList()
                timeOptions = DateUtils.getAllDateTime()
                timeOptionPicker?.setNPicker(dayOptions, timeOptions, null)
                timeOptionPicker?.show()
            }
            R.id.tv_community_activity_endtime -> {
                timeStatus = "community_activity_endtime"
                dayOptions = DateUtils.getNextMonthDayList()
                timeOptions = DateUtils.getAllDateTime()
                timeOptionPicker?.setNPicker(dayOptions, timeOptions, null)
                timeOptionPicker?.show()
            }
            R.id.tv_community_activity_number -> {
                timeStatus = "community_activity_number"
                // One column only; dayOptions and timeOptions keep their last values, which this
                // mode never reads.
                timeOptionPicker?.setNPicker(personNumberOptions, null, null)
                timeOptionPicker?.show()
            }
            R.id.btn_community_activity_number -> {
                // Requires the three text inputs to be non-empty and the three time labels to no
                // longer show their placeholder; the participant cap and contact fields are not
                // checked.
                if (!edit_community_chat_title.text.isNullOrEmpty() &&
                        !edit_community_chat_activity_content.text.isNullOrEmpty() &&
                        !edit_community_chat_activity_location.text.isNullOrEmpty() &&
                        findViewById<TextView>(R.id.tv_community_activity_deadline).text != "请设置" &&
                        findViewById<TextView>(R.id.tv_community_activity_startime).text != "请设置" &&
                        findViewById<TextView>(R.id.tv_community_activity_endtime).text != "请设置"
                ) {
                    // visibility, role and community_type are fixed values; the rest come from
                    // preferences and the form.
                    val multBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    multBuilder.addFormDataPart("userid", userid)
                    multBuilder.addFormDataPart("villageid", selVillageId)
                    multBuilder.addFormDataPart("visibility", "1")
                    multBuilder.addFormDataPart("role", "owner")
                    multBuilder.addFormDataPart("community_type", "3")
                    multBuilder.addFormDataPart("title", edit_community_chat_title.text.toString())
                    multBuilder.addFormDataPart("content", edit_community_chat_activity_content.text.toString())
                    multBuilder.addFormDataPart("address_act", edit_community_chat_activity_location.text.toString())
                    // Each time label's "day time" text is passed through replaceTime before
                    // sending.
                    multBuilder.addFormDataPart("deadline", replaceTime(findViewById<TextView>(R.id.tv_community_activity_deadline).text.toString()))
                    multBuilder.addFormDataPart("starttime", replaceTime(findViewById<TextView>(R.id.tv_community_activity_startime).text.toString()))
                    multBuilder.addFormDataPart("endtime", replaceTime(findViewById<TextView>(R.id.tv_community_activity_endtime).text.toString()))
                    // For the first option actmax is -1; otherwise the label text goes as is, so
                    // choosing 12 sends "12".
                    if (findViewById<TextView>(R.id.tv_community_activity_number).text.toString() == "不限") {
                        multBuilder.addFormDataPart("actmax", "-1")
                    } else {
                        multBuilder.addFormDataPart("actmax", findViewById<TextView>(R.id.tv_community_activity_number).text.toString())
                    }
                    multBuilder.addFormDataPart("linkname", edit_repair_user_name.text.toString())
                    multBuilder.addFormDataPart("linknumber", edit_repair_user_phone.text.toString())
                    // Sends the built body's list of parts, not the body itself.
                    communityChatPutPresenter.postCommunityComment(multBuilder.build().parts())
                } else {
                    // Any failed check shows the same generic error toast and sends nothing.
                    showToastCenter(this, getString(R.string.error_msg_tip))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_chat_put)
        communityChatPutPresenter.attachView(this@CommunityChatActivityPutActivity)
        img_community_chat_put_close.setOnClickListener {
            finish()
        }
        // Prefills the contact fields from stored preferences; the user may edit them before
        // submitting.
        edit_repair_user_name.setText(userName)
        edit_repair_user_phone.setText(userphon)
        // Appends 99 entries after the first one, giving 100 options in all.
        for (roomNumber in 1..99) {
            personNumberOptions.add("$roomNumber")
        }
        // Must run before the click listeners are registered; otherwise the null-safe picker calls
        // in onClick would silently do nothing.
        initTimeOptionPicker()
        setOnClickListener(this, tv_community_activity_deadline, tv_community_activity_startime, tv_community_activity_endtime, tv_community_activity_number, btn_community_activity_number)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching keeps a late presenter response from reaching this destroyed activity.
        communityChatPutPresenter.detachView()
    }

    /**
     * Loading hooks are left empty, so no progress indicator is shown while the post is sent.
     */
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    /**
     * Reports success, sets result code 1005 for the caller, and closes the screen.
     */
    override fun postCommunityCommentSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this@CommunityChatActivityPutActivity, "创建成功")
        setResult(1005)
        finish()
    }
}
