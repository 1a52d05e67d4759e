/*
 * Lets a user compose a community market post (title, content, price, a toggle flag and images)
 * and submits it as multipart form parts through CommunityChatPutPresenter. Image picking runs
 * only after a runtime permission request. Picker results are appended to imagePath, which the
 * GridImageAdapter shares for display and preview, and the submit handler reads the same list. The
 * presenter is attached in onCreate and detached in onDestroy, and a successful post sets result
 * 1005 and closes the screen.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CommunityChatPutPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatPutView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

import java.io.File

import kotlinx.android.synthetic.main.activity_community_chat_marke_put.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CommunityChatMarkePutActivity : BaseActivity(), CommunityChatPutView.View {
    /**
     * Toggled by img_select_marke together with its icon, and sent as agingdegree "1" when set and
     * "0" otherwise.
     */
    private var selected = false
    /**
     * Both ids are read through the Preference delegate on each access and sent unchanged as the
     * userid and villageid form fields.
     */
    private var userid: String by Preference("userid", "")
    private var selVillageId: String by Preference("sel_village_id", "")


    override fun dismissLoading() {
    }

    override fun showLoading() {
    }


    var imageAdapter: GridImageAdapter? = null

    private val maxSelectCount = 3 // 图片最大选择数量
    /**
     * The single list shared with imageAdapter through setList. Picker results are appended to it,
     * and the submit handler builds one photo part from each entry's compressPath.
     */
    private var imagePath: MutableList<LocalMedia> = mutableListOf()


    //商品发布图片添加点击事件
    private val addPicClickListener = GridImageAdapter.onAddPicClickListener {
        //启动相册之前请求权限
        RxPermissions(this)
            .request(WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE)
            .subscribe { granted ->
                if (granted) {
                    // RxPermissions emits one combined boolean, so the gallery opens only when all
                    // three permissions are granted.
                    openGallery3();
                } else {
                    // If any permission is denied, the user is prompted to open settings instead.
                    OpenSetting("是否去设置中打开权限？")
                }
            }
    }

    private fun initRecyclerView() {
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        imageAdapter = GridImageAdapter(this, addPicClickListener)
        imageAdapter!!.setList(imagePath)
        imageAdapter!!.setSelectMax(maxSelectCount)

        val mRecyclerView = rcy_suggest
        mRecyclerView.layoutManager = manager
        mRecyclerView.adapter = imageAdapter

        // position indexes imagePath directly, and the size check skips the click when the list is
        // empty.
        imageAdapter!!.setOnItemClickListener { position, v ->
            if (imagePath.size > 0) {
                val media = imagePath[position]
                val pictureType = media.pictureType
                // The mime type is mapped to an image, video or audio constant to pick the
                // preview. Any other value matches no branch and does nothing.
                val mediaType = PictureMimeType.pictureToVideo(pictureType)
                when (mediaType) {
                    // 预览图片
                    PictureConfig.TYPE_IMAGE -> PictureSelector.create(this).externalPicturePreview(position, imagePath)
                    // 预览视频
                    PictureConfig.TYPE_VIDEO ->
                        PictureSelector.create(this).externalPictureVideo(media.path)
                    // 预览音频
                    PictureConfig.TYPE_AUDIO ->
                        PictureSelector.create(this).externalPictureAudio(media.path)
                }
            }
        }
    }

    private fun openGallery3() {
        // The picker limit is computed from the current count; with 2 images already chosen, up to
        // 2 more can be picked.
        val canSelectCount=4-imagePath.size
        // The request code 101 must match the branch in onActivityResult, or the picked images are
        // dropped.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(canSelectCount)//设置最大选择图片数目
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE) //多选模式
            .previewImage(true)//是否可预览图片
            .imageSpanCount(4)//每行显示个数
            .previewVideo(false)
            .isCamera(true)//是否开启点击相机按钮
            .isZoomAnim(true)//图片列表点击 缩放效果
            .withAspectRatio(1, 1)//裁剪比例 如16:9 或1：1或3:4等
            .hideBottomControls(false)//裁剪底部工具栏显示状态
            .compress(true)//是否压缩
            .isGif(false)//是否显示gif
            .showCropFrame(false)
            .openClickSound(true)//是否开启点击声音
            .forResult(101)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled, so a cancelled picker leaves the list unchanged.
        when (resultCode) {
            RESULT_OK ->
                when (requestCode) {
                    101 -> {
                        val newMedia = PictureSelector.obtainMultipleResult(data)
                        // New picks are appended rather than replacing earlier ones, so repeated
                        // picks accumulate.
                        imagePath.addAll(newMedia)
                        imageAdapter?.setList(imagePath)
                        imageAdapter?.notifyDataSetChanged()
                    }
                }
        }
    }

    /**
     * Created on first access, which is the attachView call in onCreate.
     */
    private val communityChatPutPresenter by lazy {
        CommunityChatPutPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_chat_marke_put)

        communityChatPutPresenter.attachView(this)
        img_community_chat_marke_put_close.setOnClickListener {
            finish()
        }
        img_select_marke.setOnClickListener{
            if (selected){
                img_select_marke.setImageResource(R.mipmap.ic_select_no)
                selected = false
            }else{
                img_select_marke.setImageResource(R.mipmap.ic_select_ok)
                selected = true
            }

        }
        initRecyclerView()
        btn_community_chat_marke_put.setOnClickListener {
            // Title and content are required. Price is not checked and is sent as typed, possibly
            // empty.
            if (edit_suggestion_message.text==null || edit_suggestion_message.text.isEmpty()  || edit_community_chat_market_put.text==null || edit_community_chat_market_put.text.isEmpty()){
                showToastCenter(getString(R.string.error_msg_tip))
                return@setOnClickListener
            }
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)

            // Each image becomes its own "photo" part read from the compressed file, which exists
            // because the picker was opened with compress(true).
            if (imagePath.isNotEmpty()) {
                for (i in imagePath.indices){
                    //构建图片
                    val file = File(imagePath[i].compressPath)
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                    builder.addFormDataPart("photo", file.name, requestFile)
                }

            }
            builder.addFormDataPart("userid", userid)
            builder.addFormDataPart("villageid", selVillageId)
            builder.addFormDataPart("visibility","1")
            builder.addFormDataPart("agingdegree",if (selected){"1"}else{"0"})
            builder.addFormDataPart("price",edit_community_chat_market_cost.text.toString())//发布价格
            builder.addFormDataPart("role","owner")
            builder.addFormDataPart("community_type","2")
            builder.addFormDataPart("title",edit_community_chat_market_put.text.toString())
            builder.addFormDataPart("content",edit_suggestion_message.text.toString())
            // Only the parts are passed on. The presenter receives a list of parts rather than the
            // built multipart body.
            val parts = builder.build().parts()
            communityChatPutPresenter.postCommunityComment(parts)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here stops the presenter from calling back into a destroyed activity.
        communityChatPutPresenter.detachView()
    }

    override fun postCommunityCommentSuccess(result: UserMessageSetSuccess) {
        showToastCenter("发布成功")
        // The caller receives 1005 as the result code for a successful post.
        setResult(1005)
        finish()
    }
}
