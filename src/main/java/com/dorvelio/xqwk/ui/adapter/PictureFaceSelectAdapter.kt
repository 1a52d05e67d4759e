/*
 * Binds face photo rows: Picasso loads each person's face image into the picture view, and name,
 * identity type and phone are written with Chinese labels. Taps on the picture, the change button
 * and the delete view are all registered as child clicks, so the listener set on the adapter
 * handles them by view id.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.bean.FaceListBean

class PictureFaceSelectAdapter (context: Context,datas:
MutableList<FaceListBean.My_house_person_faceimage_listBean>)
            : BaseQuickAdapter<FaceListBean.My_house_person_faceimage_listBean, BaseViewHolder>
            (R.layout.item_picture,datas) {

    /**
     * Keeps the constructor's Context as a public property.
     */
    val context:Context=context


    override fun convert(
        helper: BaseViewHolder,
        item: FaceListBean.My_house_person_faceimage_listBean?
    ) {

        // dw_empty_image is shown while the image loads and again if loading fails, and noFade
        // drops the fade-in, so a recycled row swaps straight to the new photo.
        Picasso.get().load(item?.my_face_image)
            .placeholder(R.mipmap.dw_empty_image)
            .error(R.mipmap.dw_empty_image)
            .noFade()
            .into(helper.getView<View>(R.id.img_picture) as ImageView)
        helper.addOnClickListener(R.id.img_picture)
        helper.addOnClickListener(R.id.btn_change_face_person)
        helper.addOnClickListener(R.id.tv_face_person_delde)
        helper.setText(R.id.tv_picture_name,"姓名："+item?.user_name)
        helper.setText(R.id.tv_face_person_type,"身份："+item?.person_type?.person_type_name)
        helper.setText(R.id.tv_face_person_phone,"手机："+item?.mobile)

    }
}
