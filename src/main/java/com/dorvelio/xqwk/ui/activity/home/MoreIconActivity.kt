package com.dorvelio.xqwk.ui.activity.home

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.IconBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.ui.adapter.Icon2Adapter
import com.dorvelio.xqwk.ui.fragment.CommuntiyServiceFragment
import com.dorvelio.xqwk.util.Preference

/**
 * 全部服务 (icon code 100): every service icon of the selected village; a tap opens its screen.
 */
class MoreIconActivity : BaseActivity(), UserPermissionStatueView.View {

    private val userPermissionPresenter by lazy { UserPermissionStatuePersenter() }
    private var userid: String by Preference("userid", "")
    private var selVillageId: String by Preference("sel_village_id", "")
    private val icons: MutableList<IconBean> = ArrayList()
    private val adapter by lazy { Icon2Adapter(this, icons) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_icon)
        findViewById<TextView>(R.id.tv_title_text).text = getString(R.string.start_more_icon_title)
        findViewById<ImageView>(R.id.img_title_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rcy_more_icon).apply {
            layoutManager = GridLayoutManager(this@MoreIconActivity, 4)
            adapter = this@MoreIconActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position -> CommuntiyServiceFragment.openIcon(this, icons[position]) }
        userPermissionPresenter.attachView(this)
        userPermissionPresenter.getUserPermissionStatue(userid, selVillageId)
    }

    override fun getUserPermissionStatueSuccess(result: UserPermissionBean) {
        icons.clear()
        val list = result.initinfo.owner_icon_code_list
        for (icon in list.icon_upside + list.icon_underside) {
            if (icon.app_icon_code != 100) {
                icons.add(IconBean(icon.app_icon_code, icon.icon_name, icon.icon_url, icon.hyper_link))
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun getUserPermissionStatueFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        userPermissionPresenter.detachView()
    }
}
