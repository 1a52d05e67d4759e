/*
 * Switches a frame between its inflated children and three status views, showing exactly one state
 * at a time. The empty, loading and message views are created on first use and added as extra
 * children. show then makes the requested one visible and hides the rest, and shows or hides the
 * inflated children as a group. viewStatus records the last state asked for.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dorvelio.xqwk.R

/**
 * A container that shows one of: its own content (the children from the layout), an empty view
 * (R.layout.empty_view), a loading spinner, or a no-network / error text.
 */
class MultipleStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private var emptyView: View? = null
    private var loadingView: View? = null
    private var messageView: TextView? = null
    /**
     * Holds only the children present at inflation; status views added later never join this list,
     * so content and status views are toggled separately.
     */
    private val contentViews = ArrayList<View>()
    var viewStatus = STATUS_CONTENT
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Taken here because the XML children are attached only once inflation finishes.
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
    }

    fun showContent() {
        viewStatus = STATUS_CONTENT
        show(null)
    }

    fun showEmpty() {
        viewStatus = STATUS_EMPTY
        if (emptyView == null) {
            // Inflated against this parent for its layout params but not attached, then added
            // once; later calls reuse it.
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, this, false)
            addView(emptyView)
        }
        show(emptyView)
    }

    fun showLoading() {
        viewStatus = STATUS_LOADING
        if (loadingView == null) {
            loadingView = ProgressBar(context)
            addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        show(loadingView)
    }

    fun showNoNetwork() {
        viewStatus = STATUS_NO_NETWORK
        // No-network and error share one TextView and differ only in its text.
        showMessage("网络连接异常，请检查网络")
    }

    fun showError() {
        viewStatus = STATUS_ERROR
        showMessage("加载失败，请稍后重试")
    }

    private fun showMessage(text: String) {
        if (messageView == null) {
            messageView = TextView(context)
            messageView!!.gravity = Gravity.CENTER
            addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        messageView!!.text = text
        show(messageView)
    }

    private fun show(view: View?) {
        // A null view means content: the inflated children become visible and every status view is
        // hidden.
        for (child in contentViews) child.visibility = if (view == null) View.VISIBLE else View.GONE
        for (other in listOf(emptyView, loadingView, messageView)) {
            // The identity test lets only the requested status view show; views not yet created
            // are skipped by ?..
            other?.visibility = if (other === view) View.VISIBLE else View.GONE
        }
    }

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3
        const val STATUS_NO_NETWORK = 4
    }
}
