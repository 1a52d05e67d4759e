/*
 * Collects a suggestion from the user (a village, a star rating, text, and up to four images) and
 * submits it as multipart form parts. On creation it attaches two presenters and asks for the
 * user's villages; the success callback fills two parallel lists and preselects the first village.
 * Adding images first requests permissions, then opens a picker with request code 101, and its
 * result is appended to selectedMedia, the same list the grid adapter displays. The submit button
 * checks village, star and text, builds the form, and passes its parts to the suggestion
 * presenter, whose success callback closes the screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.RatingBar

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.VillageBean
import com.dorvelio.xqwk.mvp.presenter.SuggestionPersenter
import com.dorvelio.xqwk.mvp.presenter.VillagePersenter
import com.dorvelio.xqwk.mvp.vieww.SuggestionView
import com.dorvelio.xqwk.mvp.vieww.VillageView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_suggestion.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SuggestionActivity : BaseActivity(), VillageView.View, SuggestionView.View {

    /**
     * The user id is read through this Preference delegate under key "userid", with an empty
     * string as default; it is sent both when loading villages and when submitting.
     */
    private val useridPreference: Preference<String> = Preference("userid", "")
    private var userid by useridPreference

    private var valueMap = HashMap<String, String>()

    /**
     * villageNames and villageBeans are kept index-aligned, because a popup position is used to
     * index both lists in villageSelectListener.
     */
    private var villageNames: MutableList<String> = mutableListOf()
    /**
     * Stays empty until a village is loaded or picked, and submission is refused while it is
     * empty.
     */
    private var villageId: String = ""
    var imageAdapter: GridImageAdapter? = null
    private var villageBeans: MutableList<VillageBean.VillageNameBean> = mutableListOf()
    /**
     * Holds the whole-star rating; 0 means no rating yet and blocks submission.
     */
    private var selectedStar: Int = 0
    private val villagePresenterLazy by lazy { VillagePersenter() }
    private val suggestionPresenterLazy by lazy { SuggestionPersenter() }

    private fun getSuggestionPresenter(): SuggestionPersenter = suggestionPresenterLazy

    private fun getVillagePresenter(): VillagePersenter = villagePresenterLazy


    //设置可添加图片的最大数量
    private val maxImageCount = 4
    /**
     * This list instance is handed to the adapter, so appending to it here changes what the grid
     * shows once the adapter is notified.
     */
    private var selectedMedia: MutableList<LocalMedia> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion)
        // Both presenters are attached before the village request below, so that its callbacks
        // have a view, and they are detached in onDestroy.
        getVillagePresenter().attachView(this)
        getSuggestionPresenter().attachView(this)
        img_suggest_close.setOnClickListener(clickListener)
        btn_add_suggest.setOnClickListener(clickListener)
        line_suggest_village_message_show.setOnClickListener(clickListener)
        ratingbar_suggestion.onRatingBarChangeListener =
            object : RatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                    // toInt truncates the rating, e.g. 3.5 becomes 3 and 0.5 becomes 0, which
                    // counts as unrated.
                    selectedStar = rating.toInt()
                }
            }
        initRecyclerView()
        // Only the user id is needed to load villages; the result arrives in
        // getvillageMessageSuccess or getvillageMessageFailed.
        getVillagePresenter().getvillageMessage(userid)
    }

    override fun onDestroy() {
        super.onDestroy()
        getVillagePresenter().detachView()
        getSuggestionPresenter().detachView()
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }


    /**
     * Builds a four-column image grid whose adapter shares selectedMedia and caps additions at
     * maxImageCount.
     */
    private fun initRecyclerView() {
        val manager = FullyGridLayoutManager(
            this,
            4, GridLayoutManager.VERTICAL, false
        )
        imageAdapter = GridImageAdapter(this, addPicListener)
        imageAdapter?.run {
            setList(selectedMedia)
        }
        imageAdapter?.run {
            setSelectMax(maxImageCount)
        }
        rcy_suggest.run {
            layoutManager = manager
            adapter = imageAdapter
        }
        imageAdapter?.run {
            setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
                override fun onItemClick(position: Int, v: View?) {
                    // The tapped position indexes selectedMedia, so the empty case is skipped.
                    if (selectedMedia.size > 0) {
                        val media = selectedMedia[position]
                        val type = media.pictureType
                        // Images open a preview of the whole list starting at the tapped position,
                        // while video and audio play the single item by path; other types do
                        // nothing.
                        when (PictureMimeType.pictureToVideo(type)) {
                            PictureConfig.TYPE_IMAGE ->
                                PictureSelector.create(this@SuggestionActivity!!)
                                    .externalPicturePreview(position, selectedMedia)
                            PictureConfig.TYPE_VIDEO ->
                                PictureSelector.create(this@SuggestionActivity!!)
                                    .externalPictureVideo(media.path)
                            PictureConfig.TYPE_AUDIO ->
                                PictureSelector.create(this@SuggestionActivity!!)
                                    .externalPictureAudio(media.path)
                        }
                    }
                }
            })
        }
    }


    override fun getvillageMessageFailed(errorMessage: String?, errorcode: Int) {
        failCode(errorMessage, errorcode)
    }


    /**
     * New villages are appended, not replaced, and their names are collected in the same order so
     * that indices match.
     */
    override fun getvillageMessageSuccess(result: VillageBean) {
        if (result.villageName.isNotEmpty()) {
            villageBeans.addAll(result.villageName)
            for (j in 0 until villageBeans.size) {
                villageNames.add(villageBeans[j].villageName)
            }
            // The first village becomes the default selection, both as the id to submit and as the
            // shown text.
            villageId = villageBeans[0].villageID.toString()
            tv_suggest_village_message.text = villageNames[0]
        }
    }


    val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.img_suggest_close -> {
                    finish()
                }
                R.id.line_suggest_village_message_show -> {
                    // With zero or one village there is nothing to switch to, so a toast is shown
                    // instead of the popup.
                    if (villageNames.size <= 1) {
                        showToastCenter(this@SuggestionActivity, "暂无多余的小区可选择")
                    } else {
                        // The popup receives the names, the currently shown name and
                        // villageSelectListener, which applies the chosen position.
                        RankingPopupWindow(
                            this@SuggestionActivity,
                            villageNames,
                            tv_suggest_village_message.text.toString(),
                            villageSelectListener,
                            line_suggest_village_message_show,
                            1.16,
                            40
                        )
                    }

                }
                R.id.btn_add_suggest -> {
                    //userid,villageId,star,content,images
                    if (villageId == "" || selectedStar == 0 || edit_suggestion_message.text.isNullOrEmpty()) {
                        showToastCenter(
                            this@SuggestionActivity,
                            this@SuggestionActivity.getString(R.string.error_msg_tip)
                        )
                        return
                    }

                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    if (!selectedMedia.isEmpty()) {
                        for (i in selectedMedia.indices) {
                            // Uses the compressed path, which the picker supplies because
                            // openGallery2 enables compress(true).
                            val path = selectedMedia[i].compressPath
                            val file = File(path)
                            val requestBody =
                                RequestBody.create(MediaType.parse("multipart/form-data"), file)
                            // Every image becomes its own part under the same field name "images",
                            // with the file name kept.
                            builder.addFormDataPart("images", file.name, requestBody)
                        }
                    }
                    builder.addFormDataPart(
                        "userid", userid
                    )
                    builder.addFormDataPart(
                        "villageId", villageId
                    )
                    builder.addFormDataPart(
                        "star", selectedStar.toString()
                    )
                    builder.addFormDataPart(
                        "content", edit_suggestion_message.text.toString()
                    )

                    // Only the list of parts goes to the presenter, not the built body.
                    val parts = builder.build().parts()
                    getSuggestionPresenter().putSuggestion(parts)
                }
            }
        }
    }

    val villageSelectListener = object : RankingPopupWindow.Listener {
        override fun onItemClickListener(position: Int) {
            // The same position selects both the display name and the id, relying on the lists
            // being aligned.
            tv_suggest_village_message.text = villageNames[position]
            villageId = villageBeans[position].villageID.toString()
        }

        override fun onPopupWindowDismissListener() {
        }

    }

    val addPicListener =
        object : GridImageAdapter.onAddPicClickListener {
            override fun onAddPicClick() {
                // All three storage and camera permissions are requested together; RxPermissions
                // emits true here only when every one is granted.
                RxPermissions(this@SuggestionActivity)
                    .request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .subscribe(object : Consumer<Boolean> {
                        override fun accept(aBoolean: Boolean?) {
                            if (aBoolean == true) {
                                openGallery2()
                            } else {
                                // On refusal the user is asked whether to open settings to grant
                                // the permissions.
                                OpenSetting(this@SuggestionActivity!!, "是否去设置中打开权限？")
                            }
                        }
                    })


            }
        }

    /**
     * 打开Gallery
     */
    private fun openGallery2() {
        // The picker may add only the remaining slots, e.g. with 1 image already chosen it allows
        // 3, so the total stays at most 4.
        val canAddNum = maxImageCount - selectedMedia.size
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(canAddNum)
            .minSelectNum(1)// 最小图片选择数量 int
            .selectionMode(2)//PictureConfig.SINGLE单选  多选 PictureConfig.MULTIPLE
            .previewImage(true)// 是否可预览图片 true or false
            .imageSpanCount(4)// 每行显示个数 int
            .previewVideo(false)// 是否可预览视频 true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
            .hideBottomControls(false)// 是否显示uCrop工具栏
            .compress(true)// 是否压缩 true or false
            .isGif(false)// 是否显示gif图片 true or false
            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
            .openClickSound(true)
            .forResult(101)    //结果回调onActivityResult code
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                101 -> {
                    // 图片选择结果回调
                    val imgResult = PictureSelector.obtainMultipleResult(data) as MutableList<LocalMedia>

                    // New picks are appended to the shared list and the adapter is told to redraw.
                    selectedMedia.addAll(imgResult)
                    imageAdapter?.setList(selectedMedia)
                    imageAdapter?.notifyDataSetChanged()
                }
            }

        }

    }

    /**
     * Submission errors are only shown as a toast, and the form stays filled for another try.
     */
    override fun putSuggestionFailed(errorMessage: String?, errorcode: Int) {
        showToastCenter(this@SuggestionActivity, errorMessage)
    }

    override fun putSuggestionSuccess(result: UserMessageSetSuccess) {
        // The screen closes on success, and the confirmation toast is still shown using this
        // activity as context.
        finish()
        Toasts(this, "提交意见成功")
    }

}
