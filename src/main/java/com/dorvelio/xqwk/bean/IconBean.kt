/*
 * Mutable icon entry with code, name, image URL and link; unless given, each instance builds a new
 * Home_Activity and sets isMessage false.
 */
package com.dorvelio.xqwk.bean

import android.app.Activity
import com.dorvelio.xqwk.ui.activity.home.Home_Activity

data class IconBean(
    var app_icon_code: Int,
    var icon_name: String,
    var icon_url: String,
    var hyper_link: String,
    var activity: Activity = Home_Activity(),
    var isMessage: Boolean = false
)
