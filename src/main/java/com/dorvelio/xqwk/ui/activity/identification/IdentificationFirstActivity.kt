/*
 * Collects the first step of resident identification. The user picks a person type, which sets
 * TYPE and shows or hides the householder fields. The confirm button then checks the required text
 * fields and starts IdentificationRegisterSecindActivity with the choice in a Bundle. Two
 * selection paths write the same state: selectRoomlistener, fed by the RankingPopupWindow built on
 * line_change_people taps, and the handlers wired in showSelectPeopleWindow for the PopupWindow
 * set up in onCreate. TYPE stays 0 until a choice is made, so confirming earlier only shows the
 * error tip.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.RankingPopupWindow
import kotlinx.android.synthetic.main.activity_identification_first.*

class IdentificationFirstActivity : BaseActivity() {

    // Every selection handler, in either path, sets this to true once a person type has been
    // picked.
    private var changPeopleBoolean = false
    // 0 means nothing has been chosen yet, and the confirm handler's else branch rejects it with
    // the generic error tip.
    var TYPE = 0  // 1业主 2家属 3租客

    lateinit var mPopWindow: PopupWindow
    private lateinit var personSelectWindow: RankingPopupWindow
    private lateinit var showSelectPeopleView: View

    // The order matters: index 0, 1 and 2 map to TYPE 1, 2 and 3 in selectRoomlistener.
    private var personTypeList = mutableListOf("本人", "家属", "租客")

    // Receives the tapped index back from RankingPopupWindow and updates the label, its color,
    // TYPE and the householder section. For the owner this path uses INVISIBLE, which keeps the
    // section's space, while showSelectPeopleWindow uses GONE.
    private val selectRoomlistener = object : RankingPopupWindow.Listener{
        override fun onItemClickListener(position: Int) {
            changPeopleBoolean = true
            tv_select_people.text = personTypeList[position]
            tv_select_people.setTextColor(ContextCompat.getColorStateList(this@IdentificationFirstActivity, R.color.color_break))
            when(position){
                0 -> {
                    line_visiter_show.visibility = View.INVISIBLE  //业主
                    TYPE = 1
                }
                1 -> {
                    line_visiter_show.visibility = View.VISIBLE  //家属
                    Logger.e("show2　：：：　" + line_visiter_show.visibility)
                    TYPE = 2
                }
                2 -> {
                    line_visiter_show.visibility = View.VISIBLE  //租客
                    TYPE = 3
                }
            }
        }
        override fun onPopupWindowDismissListener() {
        }
    }
    // The single span covers the whole string; an unparseable color string makes Color.parseColor
    // throw IllegalArgumentException. Because the span is inclusive at both ends, text inserted at
    // either edge also takes the color.
    private fun colorText(s: String, color: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder(s)
        builder.setSpan(ForegroundColorSpan(Color.parseColor(color)), 0, builder.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        return builder
    }
    // Each call re-registers the three option listeners, replacing earlier ones, and then drops
    // mPopWindow below img_change_people_ic. Each handler turns the picked option green, resets
    // the other two to black, copies the label into tv_select_people and dismisses the popup.
    @SuppressLint("ResourceAsColor")
    private fun showSelectPeopleWindow() {
        val tvSelfIde = showSelectPeopleView.findViewById<View>(R.id.tv_select_self) as TextView
        val tvFamilyIde = showSelectPeopleView.findViewById<View>(R.id.tv_select_family) as TextView
        val tvVisitorIde = showSelectPeopleView.findViewById<View>(R.id.tv_select_visitor) as TextView

        tvSelfIde.setOnClickListener {
            tvSelfIde.text = colorText(tvSelfIde.text.toString(), "#22bf7a")
            // Rebuilding from toString() drops the green span, so the main label is always shown
            // in black.
            tv_select_people.text = colorText(tvSelfIde.text.toString(), "#000000")
            tvFamilyIde.text = colorText(tvFamilyIde.text.toString(), "#000000")
            tvVisitorIde.text = colorText(tvVisitorIde.text.toString(), "#000000")
            // The owner needs no householder details, so the section is removed from the layout
            // entirely.
            line_visiter_show.visibility = View.GONE
            mPopWindow.dismiss()
            changPeopleBoolean = true
            TYPE = 1
        }
        tvFamilyIde.setOnClickListener {
            tvFamilyIde.text = colorText(tvFamilyIde.text.toString(), "#22bf7a")
            tv_select_people.text = colorText(tvFamilyIde.text.toString(), "#000000")
            tvSelfIde.text = colorText(tvSelfIde.text.toString(), "#000000")
            tvVisitorIde.text = colorText(tvVisitorIde.text.toString(), "#000000")
            line_visiter_show.visibility = View.VISIBLE
            mPopWindow.dismiss()
            changPeopleBoolean = true
            TYPE = 2
        }
        tvVisitorIde.setOnClickListener {
            tvVisitorIde.text = colorText(tvVisitorIde.text.toString(), "#22bf7a")
            tv_select_people.text = colorText(tvVisitorIde.text.toString(), "#000000")
            tvSelfIde.text = colorText(tvSelfIde.text.toString(), "#000000")
            tvFamilyIde.text = colorText(tvFamilyIde.text.toString(), "#000000")
            line_visiter_show.visibility = View.VISIBLE
            line_visiter_show.visibility = View.VISIBLE
            mPopWindow.dismiss()
            changPeopleBoolean = true
            TYPE = 3
        }
        // mPopWindow is lateinit, so onCreate must have built it before this runs.
        mPopWindow.showAsDropDown(img_change_people_ic)
    }
    // A single listener shared by the back, change-person and confirm views, dispatching on the
    // view id.
    @SuppressLint("ResourceAsColor")
    private val mainClickListener = object : View.OnClickListener{
        override fun onClick(v: View) {
            when(v.id){
                R.id.img_identification_first_back -> {
                    finish()
                }

                R.id.line_change_people -> {
                    // A new RankingPopupWindow is built on every tap and replaces the one held in
                    // personSelectWindow. The chosen index comes back through selectRoomlistener.
                    personSelectWindow = RankingPopupWindow(this@IdentificationFirstActivity, personTypeList, tv_select_people.text.toString(),
                            selectRoomlistener, img_change_people_ic, 3.0, 40)
                }

                R.id.btn_identification_first_ok -> {
                    // The target receives identifitype as TYPE minus one (1→0, 2→1, 3→2), together
                    // with the person's name. Family and tenant also carry the householder name
                    // and phone.
                    val intent = Intent(this@IdentificationFirstActivity, IdentificationRegisterSecindActivity::class.java)
                    val bundle : Bundle = Bundle()
                    //identifitype  0业主  1 家属  2  租客
                    when(TYPE){
                        1 -> {
                            if (edit_people_name.text.isNotEmpty()){
                                bundle.putInt("identifitype", 0)
                                bundle.putString("", edit_people_name.text.toString())
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }else{
                                showToastCenter(getString(R.string.error_msg_tip))
                            }
                        }
                        2, 3 -> {
                            // All three fields only need to be non-empty here, so a short phone
                            // number that is not empty still passes.
                            if (edit_people_name.text.isNotEmpty() && edit_householder_name.text.isNotEmpty()
                                    && edit_householder_phone.text.isNotEmpty()){
                                if (TYPE == 2){
                                    bundle.putInt("identifitype", 1)
                                }else{
                                    bundle.putInt("identifitype", 2)
                                }
                                bundle.putString("", edit_people_name.text.toString())
                                bundle.putString("householdname", edit_householder_name.text.toString())
                                bundle.putString("householdphone", edit_householder_phone.text.toString())
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }else if(edit_householder_phone.length() < 11){
                                showToastCenter("请输入正确的手机号码")
                            }else{
                                showToastCenter(getString(R.string.error_msg_tip))
                            }
                        }
                        else -> {
                            // This covers TYPE 0, meaning no person type has been selected.
                            showToastCenter(getString(R.string.error_msg_tip))
                        }
                    }
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_first)
        // The view is inflated once with no parent because it becomes the popup's content, and
        // every showSelectPeopleWindow call reuses these same views.
        showSelectPeopleView = LayoutInflater.from(this@IdentificationFirstActivity).inflate(R.layout.popupwindow_select_people, null)
        mPopWindow = PopupWindow(showSelectPeopleView)
        mPopWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background is set so that, together with isOutsideTouchable, a tap outside the popup
        // dismisses it.
        mPopWindow.setBackgroundDrawable(ColorDrawable(0x0005))
        mPopWindow.isOutsideTouchable = true
        mPopWindow.animationStyle = R.style.AnimUp

        // All three views route to mainClickListener, which tells them apart by id.
        line_change_people.setOnClickListener(mainClickListener)
        img_identification_first_back.setOnClickListener(mainClickListener)
        btn_identification_first_ok.setOnClickListener(mainClickListener)
    }
}
