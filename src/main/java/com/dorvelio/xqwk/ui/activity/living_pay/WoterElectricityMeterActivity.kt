/*
 * Displays the water and electricity meter screen by inflating its layout, and defines no further
 * behaviour here.
 */
package com.dorvelio.xqwk.ui.activity.living_pay

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dorvelio.xqwk.R

class WoterElectricityMeterActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_woter_electricity_meter)
    }
}
