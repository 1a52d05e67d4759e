/*
 * Shows the details of one shopping-cart item, read from the launching Intent's extras: the price
 * line, name, stock, introduction, an optional list of detail images and an image banner. onCreate
 * fills the views from a Parcelable goods bean. It then passes the same image paths to the banner
 * and, as LocalMedia, to the full-screen previewer, so a tapped banner position opens the matching
 * picture. initBanner sets up banner loading and tap handling before any data arrives.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.ui.adapter.ShopShowAdapter
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_goods_detail.*

class GoodsDetailActivity : BaseActivity() {
    // Read from the "good_statue" extra; stays empty when the extras are empty.
    private var goodStatus: String = ""
    // Image paths shown by the banner; index i here matches index i of imageShow.
    private var images: MutableList<String> = mutableListOf()
    // Backing list held by shopShowAdapter; it is filled in place and never replaced, so the
    // adapter sees the added items after notifyDataSetChanged.
    private var imgShowList: MutableList<Int> = mutableListOf()


    // Assigned only in the non-empty-extras branch of onCreate; being lateinit, reading it before
    // that throws.
    private lateinit var shoppingCartMessage: ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean

    private val shopShowAdapter: ShopShowAdapter by lazy {
        ShopShowAdapter(this, imgShowList)
    }
    // LocalMedia copies of images, passed to the previewer by banner position.
    private var imageShow: MutableList<LocalMedia> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        img_goods_detail_close.setOnClickListener {
            finish()
        }
        rcy_show_detail.adapter = shopShowAdapter
        // Registers the banner's loader and tap listener before setData is called further down.
        initBanner()
        val bundle: Bundle = Bundle()
        bundle.run {
            // Empty extras leave every view at its layout defaults.
            when (intent.extras?.isEmpty) {
                true -> {
                }
                else -> {
                    goodStatus = intent.extras!!.getString("good_statue")
                    // Kotlin's as-cast throws ClassCastException if the extra is some other
                    // Parcelable type.
                    shoppingCartMessage = intent.extras!!.getParcelable<Parcelable>("shop_cart_good_detail") as ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean
                    // A zero cost_original means there is no original price, so a "￥__"
                    // placeholder takes its place. Otherwise, for example, cost_original 120 and
                    // cost_discounts 99 give "￥120  ￥99". The half size, grey colour and
                    // strikethrough are set on the builder before create.
                    when (shoppingCartMessage.cost_original) {
                        0 -> {
                            tv_goods_count.text = SpannableStringUtils.getBuilder("￥__  ").append("￥" + shoppingCartMessage.cost_discounts)
                                    .setProportion(0.5f)
                                    .setForegroundColor(ContextCompat.getColor(this@GoodsDetailActivity, R.color.colorhui_btn))
                                    .setStrikethrough()
                                    .create()
                        }
                        else -> {
                            tv_goods_count.text = SpannableStringUtils.getBuilder("￥" + shoppingCartMessage.cost_original + "  ").append("￥" + shoppingCartMessage.cost_discounts)
                                    .setProportion(0.5f)
                                    .setForegroundColor(ContextCompat.getColor(this@GoodsDetailActivity, R.color.colorhui_btn))
                                    .setStrikethrough()
                                    .create()
                        }
                    }

                    tv_goods_name.text = "商品名称：" + shoppingCartMessage.title
                    // The monthly sales figure is fixed text; only the stock comes from goods_sum.
                    tv_goods_month_num.text = "月销：20                 库存：${shoppingCartMessage.goods_sum}"
                    tv_goods_introduce.text = "      " + shoppingCartMessage.introduce
                    // INVISIBLE hides the button row but keeps its space in the layout.
                    line_goods_btn.visibility = View.INVISIBLE
                    /*   详情介绍*/
                    val imgList = intent.extras!!.getIntegerArrayList("ShopDetailList")
                    // When detail images are passed, they replace the text introduction, which is
                    // removed from the layout.
                    if (imgList != null) {
                        val count = imgList.size
                        for (i in 0 until count) {
                            imgShowList.add(imgList[i])
                        }
                        tv_goods_introduce.visibility = View.GONE
                        shopShowAdapter.notifyDataSetChanged()
                    }
                    /*轮播图片*/
                    images.addAll(shoppingCartMessage.images)
                    // Builds one LocalMedia per path in the same order, so banner and preview
                    // indexes line up.
                    for (i in images.indices) {
                        val localMedia = LocalMedia()
                        localMedia.path = images[i]
                        imageShow.add(localMedia)
                    }
                    // Set last, so imageShow is already complete when the banner can be tapped.
                    banner_renting_show.setData(images, null)
                }
            }
        }

    }

    private fun initBanner() {
        // Each banner item is taken as a path string and loaded by Picasso at 500x450, with one
        // image for both placeholder and error, and no fade.
        banner_renting_show.loadImage { _, any, view, _ ->
            val imagePath: String = any.toString()
            val creator = Picasso.get()
                    .load(imagePath)
                    .placeholder(R.mipmap.dw_empty_image)
                    .error(R.mipmap.dw_empty_image)
                    .resize(500, 450)
                    .noFade()
            creator.into(view as ImageView)
        }

        // Opens the external preview at the tapped position within imageShow.
        banner_renting_show.setOnItemClickListener { _, _, _, position ->
            PictureSelector.create(this@GoodsDetailActivity)
                    .themeStyle(R.style.picture_default_style).openExternalPreview(position, imageShow)
        }
    }

}
