/*
 * Shows one rental listing whose fields arrive as Intent extras: text fields fill the views, and
 * the image paths feed a banner that loads each picture with Picasso and opens a full-screen
 * preview on tap. The images are held twice in the same order, as plain paths for the banner and
 * as LocalMedia for the preview, so a banner position is also a preview index. The contact number
 * starts with a default and is replaced from the extras. The call button goes through callPhone,
 * which checks CALL_PHONE before opening the dialer, and banner autoplay runs only between
 * onResume and onStop.
 */
package com.dorvelio.xqwk.ui.activity.renting

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.squareup.picasso.Picasso
import com.stx.xhb.xbanner.XBanner
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.isAppliedPermission

class RentingShowActivity : BaseActivity() {

    private var phoneNumber = "123"
    lateinit var banner: XBanner
    private var imagePaths = arrayListOf<String>()
    /**
     * Built from imagePaths in the same order, so a banner position can index it directly.
     */
    private var imageShow = mutableListOf<LocalMedia>()

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_renting_show)
        banner = findViewById<XBanner>(R.id.banner_renting_show)
        findViewById<ImageView>(R.id.img_renting_show_close).setOnClickListener {
            finish()
        }

        val intent: Intent = intent
        val bundle: Bundle? = intent.extras
        //先判断bundle是否为空
        if (!bundle!!.isEmpty) {
            findViewById<TextView>(R.id.tv_renting_show_title).text = bundle.getString("title")
            findViewById<TextView>(R.id.tv_renting_show_time).text =
                bundle.getString("createtime") + "发布"
            findViewById<TextView>(R.id.tv_renting_show_cost).text = bundle.getString("cost")
            findViewById<TextView>(R.id.tv_renting_show_room).text = bundle.getString("room")
            // For acreage "80" the text is "80M" followed by a "2" passed through
            // setProportion(0.8f) and setSuperscript, so the unit mark follows the number.
            findViewById<TextView>(R.id.tv_renting_show_area).text =
                SpannableStringUtils.getBuilder(bundle.getString("acreage") + "M").append("2")
                    .setProportion(0.8f).setSuperscript()
                    .create()
            findViewById<TextView>(R.id.tv_renting_show_housetype).text =
                bundle.getString("housetype")
            findViewById<TextView>(R.id.tv_renting_show_dealtype).text =
                bundle.getString("dealtype")
            findViewById<TextView>(R.id.tv_renting_show_floor).text = bundle.getString("floor")
            findViewById<TextView>(R.id.tv_renting_show_orientation).text =
                bundle.getString("orientation")
            findViewById<TextView>(R.id.tv_renting_show_address).text = bundle.getString("address")
            findViewById<TextView>(R.id.tv_renting_show_description).text =
                bundle.getString("district")
            // Overwrites the default, so the call button dials the listing's own number from here
            // on.
            phoneNumber = bundle.getString("mobile")!!
            findViewById<TextView>(R.id.tv_renting_show_phone).text = ("联系电话：$phoneNumber")
            findViewById<TextView>(R.id.tv_renting_show_contacts).text =
                ("房源发布：" + bundle.getString("contacts"))
            imagePaths = bundle.getStringArrayList("images")!!
            // Wraps each path in its own LocalMedia, keeping index i in imageShow aligned with
            // index i in imagePaths.
            for (index in 0 until imagePaths.size) {
                val media = LocalMedia()
                media.path = imagePaths[index]
                imageShow.add(media)
            }
        }

        // Each slide is requested at 500x450 without a fade, and the same empty-image drawable
        // shows while loading and on failure.
        banner.loadImage { _, path, view, _ ->
            Picasso.get().load(path.toString())
                .placeholder(R.mipmap.dw_empty_image)
                .error(R.mipmap.dw_empty_image)
                .resize(500, 450)
                .noFade()
                .into(view as ImageView)
        }

        findViewById<ImageView>(R.id.img_renting_show_tellphone).setOnClickListener {
            callPhone(phoneNumber)
        }

        // The tapped position is passed unchanged as the start index into imageShow, which works
        // only because both lists share one order.
        banner.setOnItemClickListener { _, _, _, position ->
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style) // xml设置主题
                .openExternalPreview(position, imageShow)
        }

        // Hands the banner the same path list that imageShow was built from; with empty extras
        // this list is empty.
        banner.setData(imagePaths, null)
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopAutoPlay in onStop, so the banner scrolls only while the screen is in
        // front.
        banner.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        banner.stopAutoPlay()
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(Build.VERSION_CODES.M)
    fun callPhone(phoneNum: String) {
        // With the permission already held, the dialer opens at once. Otherwise RxPermissions asks
        // for it: a grant dials through permissionPhone, a denial with "never ask again" shows the
        // settings prompt, and a plain denial does nothing until the next tap.
        if (isAppliedPermission(
                this@RentingShowActivity, Manifest.permission.CALL_PHONE
            )
        ) {
            //已经授予权限拨打电话
            val intentPhone = Intent(Intent.ACTION_DIAL)
            intentPhone.data = Uri.parse("tel:$phoneNum")
            startActivity(intentPhone)
        } else {
            val rxPermissions = RxPermissions(this@RentingShowActivity)
            rxPermissions
                .requestEach(Manifest.permission.CALL_PHONE)
                .subscribe { permission ->
                    if (permission.granted) {
                        // `permission.name` is granted !
                        permissionPhone(phoneNum)
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        // Denied permission without ask never again
                        OpenSetting(this@RentingShowActivity, "是否去设置中打开定位权限？")
                    }
                }
        }
    }

    @SuppressLint("MissingPermission")
    fun permissionPhone(phoneNum: String) {
        // ACTION_DIAL opens the dialer with the number filled in and places no call, the same as
        // the granted branch in callPhone.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        startActivity(intent)
    }
}
