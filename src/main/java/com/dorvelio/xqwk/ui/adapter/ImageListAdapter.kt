/*
 * Shows a grid of images whose items are URL or path strings, loading each one into item_grid_img
 * with Glide and skipping null items.
 */
package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R

class ImageListAdapter(val context: Context, datas:  MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_home_gridview2, datas) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        if (item != null) {
            helper.setText(R.id.tv_name,"123")
            // The same colour resource is shown while an image loads and when loading fails, so a
            // broken link leaves a plain coloured tile.
            val options = RequestOptions()
            options.placeholder(R.color.color_lien)
            options.error(R.color.color_lien)
            Glide.with(context)
                    .load(item)
                    .apply(options)
                    .into(helper.getView(R.id.item_grid_img) as ImageView);
        }
    }

}
