/*
 * Shows one face record, passed in as the Serializable "face_status" extra, by displaying its room
 * name. FaceDetailPersenter is attached in onCreate and detached in onDestroy, and its upload
 * success shows a toast and opens the face list. The back button finishes the activity. Pulling to
 * refresh only switches the spinner on; nothing in this file switches it off.
 */
package com.dorvelio.xqwk.ui.activity.face

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.FaceDetailBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.FaceDetailPersenter
import com.dorvelio.xqwk.mvp.vieww.FaceDetailView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_face_detail.*

class FaceDetailActivity : BaseActivity() ,FaceDetailView.View{
    
    private var userid : String by Preference("userid", "")
    private var faceDetailBean : FaceDetailBean? = null
    private val faceDetailPresenter: FaceDetailPersenter by lazy {
        FaceDetailPersenter()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_detail)
        faceDetailPresenter.attachView(this)
        img_face_detail_back.setOnClickListener {
            finish()
        }
        // The record must arrive as the Serializable extra "face_status". When it is null, a toast
        // is shown and setup stops before the refresh listener and the text are set.
        faceDetailBean = intent.extras.getSerializable("face_status") as FaceDetailBean
        if (faceDetailBean == null){
            showToastCenter("数据为空，请返回后重试")
            return
        }
        switch_face_detail.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            switch_face_detail.isRefreshing = true
        })
        Logger.e("fileUrl2:${faceDetailBean?.faceUrl}")
        // Only roomName is displayed; faceUrl is only logged.
        tv_face_detail_face.text = faceDetailBean?.roomName

        btn_detail_face_put.setOnClickListener {
        }
    }
    override fun onResume() {
        super.onResume()
    }
    
    override fun showLoading() {
    }
    
    override fun dismissLoading() {
    }

    // Opens the face list without finishing this activity.
    override fun putFaceDetailSuccess(result: UserMessageSetSuccess) {
        showToastCenter("提交人脸识别成功")
        startActivity(Intent(this,FaceListActivity::class.java))
    }
    override fun onDestroy() {
        super.onDestroy()
        faceDetailPresenter.detachView()
    }
}
