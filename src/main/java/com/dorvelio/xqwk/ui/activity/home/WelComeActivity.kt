/*
 * Runs the first-launch guide. onCreate starts LinphoneService and writes a welcome marker through
 * Preference; if the marker reads back non-empty, it launches StartActivity. It then serves three
 * pages from pageViews through an anonymous PagerAdapter: two images and the inflated pageguide
 * layout. On pages 0 and 1 a page listener swaps the indicator images and toggles the enter
 * button, and reaching page 2 opens MainActivity, just as the button does.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_wel_come.*
import java.util.ArrayList
import java.util.Timer

class WelComeActivity : BaseActivity() {

    var  pageIndex = 0
    lateinit var fragments: List<Fragment>
    /**
     * Makes one guide page whose width fills the parent; CENTER_CROP scales the picture to cover
     * the view and trims any overflow.
     */
    fun getImageView(resId: Int): ImageView {
        var iv = ImageView(this)
        iv.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        iv.scaleType = ImageView.ScaleType.CENTER_CROP
        iv.setImageResource(resId)
        return iv
    }


    /**
     * Reads and writes of isWelcame go through this Preference delegate under the key isWelacome,
     * defaulting to an empty string.
     */
    val welcomePreference = Preference("isWelacome", "")
    private var  isWelcame:String by welcomePreference
    private var welcomeImageIds: MutableList<Int> = mutableListOf(R.mipmap.dw_welcome1, R.mipmap.dw_welcome2)
    var timer = Timer()
    var pageViews = ArrayList<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wel_come)
        // From API 26, startForegroundService is the allowed way to start a service while the app
        // may be in the background; older releases use startService with the same intent.
        if(Build.VERSION.SDK_INT>=26){//8.0以上
            startForegroundService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
        }else{
            startService(Intent(Intent.ACTION_MAIN).setClass(this, LinphoneService::class.java))
        }
        // The marker is written before it is read, and finish() does not end onCreate, so the
        // pager and listeners below are still set up when StartActivity is launched.
        setIsWelcome("yes")
        if (getIsWelcome()!=""){
            startActivity(Intent(this, StartActivity::class.java))
            finish()
        }
        // finish() removes the guide, so Back from MainActivity does not return here.
        findViewById<Button>(R.id.btn_welcome).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var intent = Intent(this@WelComeActivity, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        })
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.pageguide, null)

        pageViews.add(getImageView(R.mipmap.dw_welcome1))
        pageViews.add(getImageView(R.mipmap.dw_welcome2))
        pageViews.add(view)
        val vp = findViewById<ViewPager>(R.id.viewPager_weclome)
        // Pages are plain Views: instantiateItem adds pageViews[position] to the container and
        // returns that View as the page key, which is why isViewFromObject can compare by
        // equality.
        vp.adapter = object : PagerAdapter() {
            //获取要滑动的页面的数量

            override fun getCount(): Int {
                return pageViews.size
            }

            //来判断显示的是否是同一张图片，这里我们将两个参数相比较返回即可
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            //PagerAdapter只缓存三张要显示的图片，如果滑动的图片超出了缓冲范围，就会调用这个方法，将图片销毁
            override fun destroyItem(container: ViewGroup, position: Int,
                                     object1: Any) {
                container.removeView(pageViews.get(position))
            }

            //当要显示的页面可以进行缓存的时候，会调用这个方法进行初始化，我们将要显示的View加入到ViewGroup中，然后作为返回值返回即可
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = pageViews.get(position)

                container.addView(view)

                return view

            }
        }
        // With only three pages, a limit of 3 keeps every built page attached, so destroyItem is
        // not reached by normal paging.
        viewPager_weclome.setOffscreenPageLimit(3);//预加载
        viewPager_weclome.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            // Example: page 0 hides the button and shows ic_show0 then ic_show1, page 1 shows the
            // button and reverses the two images, and page 2 leaves at once for MainActivity.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    findViewById<Button>(R.id.btn_welcome).visibility = View.INVISIBLE
                    findViewById<ImageView>(R.id.img_show0).setImageResource(R.mipmap.ic_show0)
                    findViewById<ImageView>(R.id.img_show1).setImageResource(R.mipmap.ic_show1)
                } else if (position == 1) {
                    findViewById<Button>(R.id.btn_welcome).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.img_show0).setImageResource(R.mipmap.ic_show1)
                    findViewById<ImageView>(R.id.img_show1).setImageResource(R.mipmap.ic_show0)
                } else if (position == 2) {
                    //当滑动到最后一个页面的时候，跳转到MainActivity
                    var intent = Intent(this@WelComeActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

    }

    override fun onResume() {
        super.onResume()

    }

    private fun getIsWelcome(): String {
        return isWelcame
    }

    private fun setIsWelcome(s: String) {
        isWelcame = s
    }

}
