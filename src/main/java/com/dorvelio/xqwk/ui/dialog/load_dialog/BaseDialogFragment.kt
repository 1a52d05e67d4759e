package com.dorvelio.xqwk.ui.dialog.load_dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R

/**
 * Builder of the app's custom dialogs: a content layout, size, gravity, theme and animation,
 * texts, images and click listeners by view id; show() makes and shows the BaseDialog.
 * Subclasses pass themselves as B so that chained calls keep their own type.
 */
open class BaseDialogFragment {

    open class Builder<B> protected constructor(val activity: FragmentActivity) {

        private var contentView: View? = null
        private var themeId = R.style.MyDialog
        private var animStyle = 0
        private var gravity = Gravity.CENTER
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var cancelable = true
        private var dialog: BaseDialog? = null
        private val clickListeners = LinkedHashMap<Int, BaseDialog.OnClickListener<View>>()

        @Suppress("UNCHECKED_CAST")
        private fun self(): B = this as B

        fun getContext(): Context = activity

        fun setContentView(@LayoutRes layoutId: Int): B =
                setContentView(LayoutInflater.from(activity).inflate(layoutId, FrameLayout(activity), false))

        fun setContentView(view: View): B {
            contentView = view
            return self()
        }

        fun getContentView(): View? = contentView

        fun setThemeStyle(@StyleRes id: Int): B {
            themeId = id
            return self()
        }

        fun setAnimStyle(@StyleRes id: Int): B {
            animStyle = id
            return self()
        }

        fun setGravity(gravity: Int): B {
            this.gravity = gravity
            return self()
        }

        fun setWidth(width: Int): B {
            this.width = width
            return self()
        }

        fun setHeight(height: Int): B {
            this.height = height
            return self()
        }

        fun setCancelable(cancelable: Boolean): B {
            this.cancelable = cancelable
            return self()
        }

        fun setText(@IdRes id: Int, text: CharSequence?): B {
            findViewById<TextView>(id).text = text
            return self()
        }

        fun setImageDrawable(@IdRes id: Int, drawable: Drawable?): B {
            findViewById<ImageView>(id).setImageDrawable(drawable)
            return self()
        }

        fun setVisibility(@IdRes id: Int, visibility: Int): B {
            findViewById<View>(id).visibility = visibility
            return self()
        }

        @Suppress("UNCHECKED_CAST")
        fun setOnClickListener(@IdRes id: Int, listener: BaseDialog.OnClickListener<out View>): B {
            clickListeners[id] = listener as BaseDialog.OnClickListener<View>
            return self()
        }

        fun <V : View> findViewById(@IdRes id: Int): V {
            val view = contentView ?: throw IllegalStateException("setContentView first")
            return view.findViewById(id)
        }

        /** The dialog, made on first use. */
        fun getDialog(): BaseDialog {
            dialog?.let { return it }
            val view = contentView ?: throw IllegalStateException("setContentView first")
            val d = BaseDialog(activity, themeId)
            d.setContentView(view)
            d.setCancelable(cancelable)
            d.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val params = window.attributes
                params.width = width
                params.height = height
                params.gravity = gravity
                if (animStyle != 0) params.windowAnimations = animStyle
                window.attributes = params
            }
            for ((id, listener) in clickListeners) {
                view.findViewById<View>(id)?.setOnClickListener { v -> listener.onClick(d, v) }
            }
            dialog = d
            return d
        }

        fun show(): BaseDialog {
            val d = getDialog()
            d.show()
            return d
        }

        fun isShowing(): Boolean = dialog?.isShowing == true

        fun dismiss() {
            dialog?.dismiss()
        }

        companion object {
            /** A builder for a dialog of no subclass: BaseDialogFragment.Builder(activity). */
            operator fun invoke(activity: FragmentActivity): Plain = Plain(activity)
        }
    }

    class Plain(activity: FragmentActivity) : Builder<Plain>(activity)
}
