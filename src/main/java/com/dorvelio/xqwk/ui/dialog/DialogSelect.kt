/*
 * Shows a list of Village_listBean items in a dialog and reports which row was tapped. Callers
 * queue items with setMessage and a heading with setTitle, then show the dialog. onCreate runs on
 * the first show, wires the list, and copies the queued items into the adapter's backing list.
 * Items or a title set after that are not displayed, since fillData runs only from onCreate.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.ui.adapter.SelectVillageAdapter
import kotlinx.android.synthetic.main.dailog_select_item.*

class DialogSelect (contexts: Context): Dialog(contexts,R.style.selectPhotoDialogStyle) {
    private var cancelButton: Button?=null
    private var tipTextView: TextView?=null
    private var title:String?=null
    // Items queued by setMessage. This list is only appended to, so repeated calls pile up
    // duplicates.
    private val messages = ArrayList<UserPermissionBean.InitinfoBean.Village_listBean>()
    // The adapter is built over this list, and fillData fills it from messages.
    private val selectList = ArrayList<UserPermissionBean.InitinfoBean.Village_listBean>()
    var contexts: Context
    init {
        this.contexts = contexts
    }

    private val adapter: SelectVillageAdapter by lazy {
        SelectVillageAdapter(contexts,  selectList)
    }

    // Called from onCreate after initViews, so the adapter and tipTextView already exist. Each run
    // appends every queued item again. The title is applied only if setTitle was called first.
    private fun fillData(){
        for (i in messages.indices)
             selectList.add(messages[i])

        Logger.e(Gson().toJson(selectList))
        adapter.notifyDataSetChanged()
        title?.let {tipTextView!!.text = it.toString()  }
    }

    private fun bindCancelClick(){
        cancelButton!!.setOnClickListener{
            dismiss()
        }
    }
    private fun initViews() {
        cancelButton  = findViewById<View>(R.id.btn_dialog_select_cancel) as Button
        tipTextView  = findViewById<View>(R.id.tv_dialog_select_tip) as TextView
        rv_dialog_menu_list.layoutManager = LinearLayoutManager(contexts)
        rv_dialog_menu_list.adapter = adapter
        // The row position, not a field of the item, is passed on as itemId. With no listener set
        // the tap does nothing and the dialog stays open.
        adapter.setOnItemClickListener { _, _, position->
            clickListener?.onItemClick(position)
        }
    }

    private var clickListener : onClickIdListener?=null

    public interface  onClickIdListener{
         fun onItemClick(itemId: Int)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dailog_select_item)
        setCanceledOnTouchOutside(true)

        // The attributes are read, resized to wrap their content, and assigned back so that the
        // window applies the new size.
        window!!.attributes.also {
            it.width = WindowManager.LayoutParams.WRAP_CONTENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            window!!.attributes = it
        }
        // initViews must come before fillData, which uses the views and adapter wired here.
        initViews()
        fillData()
        bindCancelClick()

    }

    fun setMessage(message: List<UserPermissionBean.InitinfoBean.Village_listBean>) {
        for (i in message.indices) messages.add(message[i] )
        Logger.e(Gson().toJson(message))
    }

    fun setTitle(title:String){
        this.title = title
    }
    fun setonClickIdListener(onclickListener: onClickIdListener){
        this.clickListener= onclickListener
    }
    override fun show() {
        super.show()
        adapter.notifyDataSetChanged()
    }
}
