/*
 * Shows one static welcome guide page by inflating fragment_welcome2. It holds no state, and its
 * view-destroy hook only calls the superclass.
 */
package com.dorvelio.xqwk.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dorvelio.xqwk.R

/**
 * 介绍引导页
 */
class WelCome2Fragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome2, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
