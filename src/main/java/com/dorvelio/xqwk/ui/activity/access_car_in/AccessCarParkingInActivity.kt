/*
 * Shows the visitor vehicle entry screen by inflating its layout; onCreate attaches no listeners
 * and loads no data.
 */
package com.dorvelio.xqwk.ui.activity.access_car_in

import android.os.Bundle
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

/**
 * @Explain:访客车辆入场界面
 */
class AccessCarParkingInActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_car_parking_in)

    }
}
