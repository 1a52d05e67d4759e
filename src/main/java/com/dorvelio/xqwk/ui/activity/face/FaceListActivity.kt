/*
 * Shows the face photos registered for one of the user's rooms and lets the user switch rooms,
 * preview, delete or replace a photo, or open the add screen. onCreate attaches both presenters
 * and asks for the user's rooms; the room callback fills two parallel lists, picks the first room
 * and loads its faces, whose callback refills the list the adapter displays. A replacement runs in
 * order: the row's uid is stored, permissions are requested, the picker opens with code 101, and
 * onActivityResult compresses the picked image with Luban. uploadFace then sends it, and
 * changeFaceSuccess reloads the list, as deleteFaceItemSuccess does.
 */
package com.dorvelio.xqwk.ui.activity.face

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.FaceListBean
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.FaceListPersenter
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.FaceListView
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.ui.adapter.PictureFaceSelectAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.path
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_face_list.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FaceListActivity : BaseActivity(), FaceListView.View, GetRoomMessageView.View {

    private var tipDialog: DialogTip? = null
    /**
     * Persistent value under the key "userid", defaulting to an empty string; it is read once in
     * onCreate to request the room list.
     */
    private val useridPreference = Preference("userid", "")
    private var userid: String by useridPreference
    /**
     * The adapter is constructed from this same list instance, so every refresh clears and refills
     * it in place instead of assigning a new list.
     */
    private var faceList = mutableListOf<FaceListBean.My_house_person_faceimage_listBean>()


    private val facePresenterLazy = lazy { FaceListPersenter() }
    private val facePresenter: FaceListPersenter by facePresenterLazy

    /**
     * Lazy, so the adapter is first built at the assignment to the RecyclerView in onCreate.
     */
    private val adapterLazy = lazy { PictureFaceSelectAdapter(this, faceList) }
    private val adapter: PictureFaceSelectAdapter by adapterLazy

    /**
     * Filled in step with rooms below, so index i in roomNames and index i in rooms describe the
     * same room; the popup relies on this.
     */
    private var roomNames = mutableListOf<String>()
    private var rooms = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    /**
     * Stays empty until the room list arrives, which is what the add button checks before
     * navigating.
     */
    private var roomUuid = ""

    private val roomPresenterLazy = lazy { GetRoomMessagePresenter() }
    private val roomPresenter: GetRoomMessagePresenter by roomPresenterLazy

    private var paramMap = HashMap<String, String>()

    private var pageIndex = 1

    /**
     * uid of the face entry being replaced; set when the change button is tapped and read later in
     * uploadFace, after the permission request and picker have returned.
     */
    private var changePositionUid = ""

    private var emptyView: View? = null

    private lateinit var emptyIcon: ImageView

    private lateinit var emptyTip: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_list)
        facePresenter.attachView(this)
        roomPresenter.attachView(this)
        img_face_list_back.setOnClickListener {
            finish()
        }

        rcy_face_list.adapter = adapter
        btn_face_list_put.setOnClickListener {
            // Prevents opening the add screen before any room has been selected.
            if (roomUuid == "") {
                showToastCenter("请选择房间")
            } else {
                this.startActivity(
                    Intent(this, FaceAddActivity::class.java)
                        .putExtra("roomName", tv_face_room.text)
                        .putExtra("roomUuid", roomUuid)
                )
            }
        }
        // Starts the load chain: rooms arrive first, then getImpowerRoomMessageSuccess requests
        // the faces for the first room.
        roomPresenter.getImpowerRoomMessage(userid)


        line_face_select_room.setOnClickListener {

            // With one room or none there is nothing else to switch to, so the popup is not shown.
            if (roomNames.size <= 1) showToastCenter("暂无多余的房间可选择") else {
                RankingPopupWindow(
                    this,
                    roomNames,
                    tv_face_room.text.toString(),
                    object : RankingPopupWindow.Listener {
                        override fun onItemClickListener(position: Int) {
                            tv_face_room.text = roomNames[position]
                            // The same position indexes rooms, because both lists are appended in
                            // the same order; e.g. choosing the second name selects
                            // rooms[1].roomuuid.
                            roomUuid = rooms[position].roomuuid
                            facePresenter.getFaceList(roomUuid)
                        }

                        override fun onPopupWindowDismissListener() {

                        }
                    },
                    line_face_select_room,
                    0.99, 40
                )
            }
        }
        switch_face_list.setOnRefreshListener {
            // Keeps the spinner on until dismissLoading turns it off when the request finishes.
            switch_face_list.isRefreshing = true
            facePresenter.getFaceList(roomUuid)
        }


        //添加空view
        val inflater = layoutInflater
        val parent = rcy_face_list.parent as ViewGroup
        // Inflated with the RecyclerView's parent but attachToRoot false, so it gets layout params
        // without being added to the hierarchy; the adapter shows it later.
        emptyView = inflater.inflate(R.layout.empty_view, parent, false)
        emptyIcon = emptyView!!.findViewById(R.id.empty_view_ic)
        emptyIcon.visibility = View.GONE
        emptyTip = emptyView!!.findViewById(R.id.empty_view_tv)
        emptyTip.text = "人脸识别数据为空（为了方便您的出入，人脸识别开门功能实现，请上传您的头像）"


        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_face_person_delde -> {
                    tipDialog = DialogTip(this)
                    tipDialog?.setMessage("确定删除该信息？")
                    tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            // Sends both the entry's uid and its image path; position is captured
                            // from the click, so it refers to faceList as it was when the row was
                            // tapped.
                            facePresenter.deleteFaceItem(
                                faceList[position].uid,
                                faceList[position].my_face_image
                            )
                            tipDialog?.dismiss()
                        }
                    })
                    tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            tipDialog?.dismiss()
                        }
                    })
                    tipDialog?.show()

                }
                R.id.img_picture -> {
                    val picture = LocalMedia()
                    // The stored image path of the row is wrapped in a LocalMedia so the picker
                    // library can show it as a one-item external preview starting at index 0.
                    picture.path = faceList[position].my_face_image
                    PictureSelector.create(this)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(0, mutableListOf(picture))
                }

                R.id.btn_change_face_person -> {

                    // Saved before the asynchronous permission request, because the upload happens
                    // several callbacks later.
                    changePositionUid = faceList[position].uid
                    RxPermissions(this)
                        .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                        .subscribe(object : Consumer<Boolean> {
                            override fun accept(aBoolean: Boolean) {
                                // RxPermissions emits true only when every requested permission is
                                // granted; otherwise the user is offered the settings screen.
                                if (aBoolean) {
                                    openGallery4()
                                } else {
                                    OpenSetting(this@FaceListActivity, "是否去设置中打开权限？")
                                }
                            }
                        })

                }
            }
        }


        // Shows the refresh indicator while the room and face requests started above are in
        // flight.
        switch_face_list.isRefreshing = true
    }

    override fun onDestroy() {
        super.onDestroy()
        facePresenter.detachView()
        roomPresenter.detachView()
        tipDialog?.apply {
            if (this.isShowing) {
                this.dismiss()
            }
        }
    }

    /**
     * 在重新进入的回调中请求数据
     */
    override fun onNewIntent(intent: Intent?) {
        // When the activity receives a new intent, the current room's faces are reloaded.
        switch_face_list.isRefreshing = true
        facePresenter.getFaceList(roomUuid)
        super.onNewIntent(intent)
    }

    //region 修改人脸照片============================================================================================================================================================================
    private fun openGallery4() {
        // Picks exactly one image, with a camera option and a 1:1 crop ratio; the result comes
        // back to onActivityResult under request code 101.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(1)// 最大图片选择数量int
            .minSelectNum(1)// 最小选择数量int
            .imageSpanCount(4)// 每行显示个数int
            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
            .previewImage(true)// 是否可预览图片true or false
            .previewVideo(false)// 是否可预览视频true or false
            .isCamera(true)// 是否显示拍照按钮 ture or false
            .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
            .withAspectRatio(1, 1)// 裁剪比例
            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
            .compress(false)// 是否压缩 true or false
            .isGif(false)// 是否显示gif图片true or false
            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .openClickSound(true)// 是否开启点击声音true or false
            .forResult(101)//结果回调onActivityResult code
    }

    /**
     * 切换头像回调
     */
    override fun changeFaceSuccess(result: UserMessageSetSuccess) {
        showToastCenter("更换成功")
        // Reloads so the replaced photo appears in the list.
        facePresenter.getFaceList(roomUuid)

    }

    /**
     * 删除人脸照回调
     */
    override fun deleteFaceItemSuccess(result: UserMessageSetSuccess) {
        showToastCenter("删除成功")
        facePresenter.getFaceList(roomUuid)
    }

    private fun uploadFace(file: File) {
        // Builds a form with a single part named "file" that carries the image; only the part list
        // is handed to the presenter, together with the uid saved earlier.
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("file", file.name, body)
        facePresenter.changeFace(changePositionUid, builder.build().parts())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only the picker result with code 101 is handled, and only when the user confirmed a
            // selection.
            101 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // Luban leaves images under 200 KB uncompressed and writes compressed output
                    // into path; either way onSuccess receives the file to upload.
                    Luban.with(this)
                        .load(File(selectList[0].path))
                        .ignoreBy(200)
                        .setTargetDir(path)
                        .setCompressListener(object : OnCompressListener {
                            override fun onSuccess(file: File?) {
                                // A null result from the compressor ends the flow without
                                // uploading.
                                val file = file ?: return
                                uploadFace(file)
                            }

                            override fun onStart() {

                            }

                            override fun onError(e: Throwable?) {
                                // If compression fails, the original picked file is uploaded
                                // instead.
                                uploadFace(File(selectList[0].path))
                            }

                        })
                        .launch()

                } catch (e: Exception) {
                }
            }
        }
    }
    //endregion======================================================================================================================================================================


    //region MVP请求回调===============================================================================================================================================================
    override fun getFaceListSuccess(result: FaceListBean) {
        Logger.e(result.toString())
        // Clears first so a reload replaces the old rows instead of appending to them.
        faceList.clear()
        if (result.my_house_person_faceimage_list.isNotEmpty())
            result.my_house_person_faceimage_list.forEach {
                faceList.add(it)
            }
        // The empty view is attached only when the response has no entries; the adapter shows it
        // while the list stays empty.
        if (faceList.isEmpty()) {
            adapter.emptyView = emptyView
        }
        adapter.notifyDataSetChanged()
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // An empty room list leaves roomUuid empty, so no face request is made and the add button
        // keeps showing its hint.
        if (result.myroomlist.isNotEmpty()) {
            rooms.addAll(result.myroomlist)
            //添加进房间列表中
            repeat(result.myroomlist.size) {
                roomNames.add(result.myroomlist[it].roomname)
            }
            // The first room becomes the default; e.g. with rooms A and B, A is shown and its
            // faces load, and B stays selectable from the popup.
            tv_face_room.text = roomNames[0]
            roomUuid = rooms[0].roomuuid
            facePresenter.getFaceList(roomUuid)
        }
    }


    override fun getImpowerRoomMessageFailed(errorMessage: String?, netWorkChange: Int) {
        // The error text from the presenter is shown as is; netWorkChange is not used here.
        showToastCenter(errorMessage)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
        // Called when any presenter request finishes, so every load stops the pull-to-refresh
        // spinner here.
        switch_face_list.isRefreshing = false
    }
    //endregion======================================================================================================================================================================
}
