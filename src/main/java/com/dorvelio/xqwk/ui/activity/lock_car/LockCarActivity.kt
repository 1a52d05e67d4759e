/*
 * Shows the lock-car screen from its layout and makes its back image a close button.
 */
package com.dorvelio.xqwk.ui.activity.lock_car

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class LockCarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_car)


        // The lookup must come after setContentView, because before it the activity holds no view
        // with this id.
        val imgLockCarBack: ImageView = findViewById(R.id.img_lock_car_back)

        imgLockCarBack.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })









    }
}
