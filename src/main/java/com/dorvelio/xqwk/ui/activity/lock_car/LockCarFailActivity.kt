/*
 * Shows the lock-car failure layout; unlike the lock-car screen, this class looks up no views and
 * attaches no listeners.
 */
package com.dorvelio.xqwk.ui.activity.lock_car

import android.os.Bundle

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class LockCarFailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_car_fail)

    }
}
