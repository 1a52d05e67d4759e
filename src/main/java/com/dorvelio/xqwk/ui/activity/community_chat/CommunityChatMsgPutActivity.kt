/*
 * Lets the user write a community post for one of their villages, attach up to three images, and
 * send it as a multipart form. On creation the village presenter is asked for the user's villages,
 * and its success callback fills two parallel lists and selects the first village, whose ID goes
 * into `id`. The image grid, the gallery picker and the result callback all read or grow the
 * shared `imagePath` list. The send button turns that list, the text and the switch state into
 * form parts for the post presenter. A successful post closes the screen with result code 1005.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.mvp.presenter.CommunityChatPutPresenter
import com.dorvelio.xqwk.mvp.presenter.VillagePersenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatPutView
import com.dorvelio.xqwk.mvp.vieww.VillageView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_community_chat.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

@SuppressLint("SetTextI18n")
class CommunityChatMsgPutActivity : BaseActivity(), VillageView.View, CommunityChatPutView.View {


    /**
     * Village lookup failures are passed on unchanged, message and code, to the shared failCode
     * handling.
     */
    @SuppressLint("CheckResult")
    override fun getvillageMessageFailed(errorMessage: String?, errorCode: Int) {

        failCode(errorMessage, errorCode)
    }

    /**
     * Backed by stored preferences under the key "userid", with an empty string as the default; it
     * is both the village lookup argument and the "userid" form part.
     */
    private var userid by Preference("userid", "")
    private var params = HashMap<String, String>()
    /**
     * villageNameMessage and villageMessage are filled in the same loop, so index i in both refers
     * to the same village, and the popup's position depends on that.
     */
    private var villageNameMessage = ArrayList<String>()
    /**
     * ID of the selected village; it stays empty until a village list arrives, and while it is
     * empty the send button only shows an error toast.
     */
    var id = ""
    private var villageMessage = ArrayList<VillageBean.VillageNameBean>()
    private val mVillagePersenter by lazy { VillagePersenter() }
    private val communityChatPutPresenter by lazy { CommunityChatPutPresenter() }

    /**
     * Upper bound on attached images, used by the grid adapter and by the gallery's remaining-slot
     * count.
     */
    private val maxSelectNum = 3

    private var imageAdapter: GridImageAdapter? = null

    /**
     * Selected media in pick order; the grid adapter shows this same list and the send handler
     * uploads each entry's compressPath.
     */
    private var imagePath = ArrayList<LocalMedia>()

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.img_suggest_close -> finish()
                // Sending needs a selected village and non-empty text, otherwise an error toast is
                // shown and no request is built.
                R.id.btn_add_suggest -> {
                    //发送
                    if (id == "" || edit_suggestion_message.text == null || edit_suggestion_message.text.isEmpty()) {
                        this@CommunityChatMsgPutActivity.showToastCenter(getString(R.string.error_msg_tip))
                        return
                    }
                    val builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    //        带图发布
                    if (!(imagePath.isEmpty())) {
                        // Each image becomes its own part under the same field name "photo", so
                        // three images give three "photo" parts.
                        for (i in 0..imagePath.size - 1) {
                            val file = File(imagePath.get(i).compressPath)
                            val requestBody: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            builder.addFormDataPart("photo", file.name, requestBody);
                        }
                    }
                    builder.addFormDataPart("userid", userid)
                    builder.addFormDataPart("villageid", id)

                    // The switch maps to visibility: checked sends "0", unchecked sends "1".
                    builder.addFormDataPart("visibility", (if (switch_locate.isChecked()) 0 else 1).toString())
                    // role and community_type are fixed values, and title, price, agingdegree and
                    // actmax below are always sent as empty fields.
                    builder.addFormDataPart("role", "owner")
                    builder.addFormDataPart("community_type", "1")
                    builder.addFormDataPart("title", "")
                    builder.addFormDataPart("content", edit_suggestion_message.text.toString())
                    builder.addFormDataPart("price", "")
                    builder.addFormDataPart("agingdegree", "")
                    builder.addFormDataPart("actmax", "")

                    // The built body is not kept; only its list of parts is handed to the
                    // presenter.
                    val requestBodyList = builder.build().parts()
                    communityChatPutPresenter.postCommunityComment(requestBodyList)
                }
                R.id.line_suggest_village_message_show -> {
                    // With zero or one village there is nothing to switch to, so a toast is shown
                    // instead of the popup.
                    if (villageNameMessage.size <= 1) {
                        this@CommunityChatMsgPutActivity.showToastCenter("暂无多余的小区可选择")
                    } else {
                        RankingPopupWindow(
                                this@CommunityChatMsgPutActivity,
                                villageNameMessage,
                                tv_suggest_village_message.text.toString(),
                                selectRoomlistener,
                                line_suggest_village_message_show,
                                1.16,
                                40)
                    }
                }
            }
        }


    }

    val selectRoomlistener = object : RankingPopupWindow.Listener {
        override fun onItemClickListener(position: Int) {
            // The same position indexes both lists, so the shown name and the villageID that will
            // be sent stay in step.
            tv_suggest_village_message.text = villageNameMessage[position]
            id = villageMessage.get(position).villageID.toString()
        }

        override fun onPopupWindowDismissListener() {

        }


    }

    private val addPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        @SuppressLint("CheckResult")
        override fun onAddPicClick() {

            // All three permissions are requested together and the Boolean is true only when every
            // one is granted; otherwise the user is asked to open the settings.
            RxPermissions(this@CommunityChatMsgPutActivity)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe{ it: Boolean? ->  if (it!!)
                openPictureGallery()
                    else
                {this@CommunityChatMsgPutActivity.OpenSetting("是否去设置中打开权限？")}
                    }

        }
    }

    private fun setupRecyclerView() {
        // The adapter gets the same imagePath instance that the send handler and the result
        // callback use.
        imageAdapter = GridImageAdapter(this, addPicClickListener)
        imageAdapter?.let {
            it.setList(imagePath)
            it.setSelectMax(maxSelectNum)
        }

        // Three columns, matching the three-image limit.
        rcy_suggest.layoutManager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        rcy_suggest.adapter = imageAdapter

        imageAdapter?.setOnItemClickListener { position, v ->
            if (imagePath.size > 0) {
                val media = imagePath[position]
                val pictureType = media.pictureType
                // pictureToVideo maps the item's mime string to a type constant. Images open a
                // preview of the whole list starting at the tapped index, while video and audio
                // play from the item's own path.
                when (PictureMimeType.pictureToVideo(pictureType)) {
                    PictureConfig.TYPE_IMAGE -> {
                        this@CommunityChatMsgPutActivity.let {
                            // 预览图片 可自定长按保存路径
                            PictureSelector.create(it)
                                    .externalPicturePreview(position, imagePath)
                        }

                    }
                    PictureConfig.TYPE_VIDEO -> {
                        // 预览视频
                        PictureSelector.create(this@CommunityChatMsgPutActivity)
                                .externalPictureVideo(media.path)
                    }
                    PictureConfig.TYPE_AUDIO -> {
                        // 预览音频
                        PictureSelector.create(this@CommunityChatMsgPutActivity)
                                .externalPictureAudio(media.path)
                    }
                }

            }
        }
    }

    private fun openPictureGallery() {
        // Only the free slots may be picked, e.g. with one image already chosen, 3 - 1 = 2 more.
        // Request code 101 set below is the one matched in onActivityResult.
        val selectNum = maxSelectNum - imagePath.size
        // 进入相册
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(selectNum)// 最大图片选择数量 int
                .minSelectNum(1)// 最小选择数量 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .imageSpanCount(4)// 每行显示个数 int
                .previewVideo(false)// 是否可预览视频 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .withAspectRatio(1, 1)// 裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                .compress(true)// 是否压缩 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .openClickSound(true)// 是否开启点击声音 true or false
                .forResult(101)//结果回调onActivityResult code
    }

    override fun dismissLoading() {
        //loading 消失
        loadingDialogs.dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun getvillageMessageSuccess(result: VillageBean) {
        // villageName holds the list of village beans, not a single name.
        val villagename = result.villageName
        // An empty result leaves `id` empty, so sending stays blocked.
        if (!villagename.isEmpty()) {
            villageMessage.addAll(result.villageName)
            for (i in villageMessage.indices) {
                villageNameMessage.add(villageMessage[i].villageName)
            }
            // The first village is the default selection until the user picks another from the
            // popup.
            id = villageMessage.get(0).villageID.toString()
            tv_suggest_village_message.text = villageNameMessage[0]
        }
    }

    override fun postCommunityCommentSuccess(result: UserMessageSetSuccess) {
        //添加成功
        this.showToastCenter("发布成功")
        // Result code 1005 lets the calling screen tell a successful post from a plain close.
        setResult(1005)
        finish()
    }

    //loading 显示
    override fun showLoading() {
        // Shown through the activity's fragmentManager under the tag "load".
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks are ignored, and 101 is the gallery request code.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // 图片选择结果回调
                    val selectedBeans = PictureSelector.obtainMultipleResult(data)
                    // New picks are appended to earlier ones; the picker's remaining-slot limit
                    // keeps the total within maxSelectNum.
                    imagePath.addAll(selectedBeans)
                    // The list is passed again and the adapter is notified so the grid redraws
                    // with the new images.
                    imageAdapter?.setList(imagePath)
                    imageAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view references below are touched.
        setContentView(R.layout.activity_community_chat)
        // Both presenters get this activity as their view before the village request at the end of
        // onCreate is issued.
        mVillagePersenter.attachView(this)
        communityChatPutPresenter.attachView(this)
        img_suggest_close.setOnClickListener(clickListener)
        btn_add_suggest.setOnClickListener(clickListener)
        line_suggest_village_message_show.setOnClickListener(clickListener)
        // The grid is ready before any gallery result can append to imagePath.
        setupRecyclerView()
        mVillagePersenter.getvillageMessage(userid)
    }

    override fun onDestroy() {
        super.onDestroy()
        communityChatPutPresenter.detachView()
    }
}
