/*
 * Builds the housekeeping menu: three parallel lists of titles, descriptions and drawable ids are
 * zipped into one map per entry, and a SimpleAdapter binds those maps into the grid cells. The
 * grid's click listener is a property created with the activity and picks the action by cell
 * position; only the fifth cell opens HouseKeepingTemporaryShowActivity, and every other cell
 * shows the tip_no_user message. The close image finishes the activity.
 */
package com.dorvelio.xqwk.ui.activity.house_keeping

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.SimpleAdapter
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.showToastCenter
import java.util.HashMap

/**
 * 家政服务界面
 */
class HouseKingActivity : AppCompatActivity() {
    /**
     * Holds one map per grid cell, in the same order as the lists, so a cell's position is also
     * its index here.
     */
    private var items: ArrayList<HashMap<String, Any>> = ArrayList()
    lateinit var names: List<String>
    lateinit var descriptions: List<String>
    lateinit var imageIds: List<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_king)

        /*
        * 关闭当前房屋管家页面
        * */
        val img_back = findViewById(R.id.img_housekeeping_close) as ImageView
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        /**
         * 测试，GridView的使用
         */
        names = mutableListOf("长期钟点工", "保姆", "看护老人", "育婴嫂", "临时保洁", "月嫂")
        descriptions = mutableListOf("优秀阿姨定期上门", "烦心家务轻松解决",
                "健康护理陪同医疗", "营养护理科学早教", "提前预约 支持一周", "金牌认证 母婴呵护")
        imageIds = mutableListOf(
                R.drawable.dw_house_keeping_long_employees,
                R.drawable.dw_house_keeping_babysetter,
                R.drawable.dw_house_keeping_look_older,
                R.drawable.dw_house_keeping_infants_nurses,
                R.drawable.dw_house_keeping_temporary_clean,
                R.drawable.dw_house_keeping_maternity_matron)
        // The loop runs to names.size, so descriptions and imageIds need at least as many entries;
        // a shorter list would throw IndexOutOfBoundsException. With six names, i goes from 0 to
        // 5, e.g. i = 4 gives the name 临时保洁 and the temporary-clean drawable.
        val mapSize = names.size
        for (i in 0 until mapSize) {
            val map = HashMap<String, Any>()
            map.put("name", names[i])
            map.put("describe", descriptions[i])
            map.put("imgid", imageIds[i])
            items.add(map)
        }
        val gridview = findViewById(R.id.gridview_housekeeping) as GridView
        // The from keys and to ids pair up by index: name goes to the name TextView, describe to
        // the describe TextView, and imgid to the ImageView, where SimpleAdapter treats the Int as
        // a drawable resource id.
        gridview.adapter = SimpleAdapter(this, items, R.layout.item_housekepping_gridview,
                arrayOf("name", "describe", "imgid"),
                intArrayOf(R.id.item_tv_grid_housekeeping_name,
                        R.id.item_tv_grid_housekeeping_describe,
                        R.id.item_img_grid_housekeeping))

        /*
        * 为GridView添加Item点击事件
        * */
        val gridview_child = findViewById(R.id.gridview_housekeeping) as GridView
        gridview_child.onItemClickListener = itemClickListener

    }

    /**
     * Position matches the list index, so entry 4, 临时保洁, is the only one that opens a screen;
     * cases 0 to 3 and 5 show the same message.
     */
    val itemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (position) {
                0 -> {
                    showToastCenter(this@HouseKingActivity, getString(R.string.tip_no_user))
                }
                1 -> {
                    showToastCenter(this@HouseKingActivity, getString(R.string.tip_no_user))
                }
                2 -> {
                    showToastCenter(this@HouseKingActivity, getString(R.string.tip_no_user))
                }
                3 -> {
                    showToastCenter(this@HouseKingActivity, getString(R.string.tip_no_user))
                }
                4 -> {
                    val intent = Intent(this@HouseKingActivity,HouseKeepingTemporaryShowActivity::class.java)
                    startActivity(intent)
                }
                5 -> {
                    showToastCenter(this@HouseKingActivity, getString(R.string.tip_no_user))
                }
            }

        }

    }

    /**
     * 打开空白页面，并传入对应位置的描述
     */
    private fun openEmptyActivity(position: Int) {
        var intent = Intent(this, HouseKeepingEmptyActivity::class.java)
        val bundle = Bundle()
        bundle.putString("icName", descriptions[position])
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
