/*
 * EditText that shows a clear icon at its right end while focused and non-empty, and empties its
 * text when a touch is released over that icon. initClearIcon picks the icon and registers this
 * view as its own focus and text listener; onFocusChange and onTextChanged then toggle the right
 * compound drawable through setDrawableVisible, which swaps only that slot.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.dorvelio.xqwk.R

/**
 * 自定义控件 带有清除功能的EditText
 */
class ClearEditText : EditText, View.OnFocusChangeListener, TextWatcher {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private var clearIcon: Drawable? = null

    private var isFocused: Boolean = false

    /**
     * 初始化清除按钮的图标
     * 如果没有设置drawableRight 将会用默认的图标
     */
    private fun initClearIcon() {
        // compoundDrawables is ordered left, top, right, bottom, so index 2 is a drawableRight
        // from the layout.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.mipmap.cp_icon_clear_all)
        }
        clearIcon?.let {
            // Bounds (0, 3, width, height) draw the icon 3 pixels lower at the top; a 48x48 icon
            // gets bounds 0,3,48,48.
            it.setBounds(0,3,it.intrinsicWidth,it.intrinsicHeight)
        }

        setOnFocusChangeListener(this)
        addTextChangedListener(this)
        // The icon starts hidden until focus and text show it.
        setDrawableVisible(false)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.isFocused = hasFocus
        if (hasFocus && text.isNotEmpty()) {
            setDrawableVisible(true)
        }
        else {
            setDrawableVisible(false)
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Text set while unfocused leaves the icon hidden.
        if (isFocused)
            setDrawableVisible(s.isNotEmpty())

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {

    }


    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // Without a right drawable there is no icon to hit, so the event goes straight to
                // the superclass.
                if (compoundDrawables[2] == null) return super.onTouchEvent(event)

                //判断点击区域是否为清除按钮
                if (event.x > width - totalPaddingRight + paddingRight && event.x < width)
                    // With width 300, paddingRight 10 and a 40-pixel icon with no drawable
                    // padding, totalPaddingRight is 50, so releases between x 260 and 300 clear
                    // the text; the event still reaches the superclass below.
                    setText("")
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置或清除Drawable
     * @param visible true表示设置 否则为清除
     */
    fun setDrawableVisible(visible: Boolean) {
        // When clearIcon is null, showing and hiding both leave the right slot empty.
        val right = if (visible) clearIcon else null
        setCompoundDrawables(compoundDrawables[0],
                compoundDrawables[1], right, compoundDrawables[3])
    }


}
