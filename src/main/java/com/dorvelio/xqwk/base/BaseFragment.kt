/*
 * Gives fragments a shared setup: onCreateView inflates the layout a subclass names in
 * attachLayoutRes, then onViewCreated calls initView, so subclasses can look up their views there.
 * The two error helpers send code 401 back to MainActivity in a fresh task and show a fixed toast.
 */
package com.dorvelio.xqwk.base

import android.content.Intent
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

abstract class BaseFragment : Fragment() {

    @LayoutRes
    abstract fun attachLayoutRes(): Int
    abstract fun initView()
    var isFirst: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the view is not attached here; the framework attaches the
        // returned view itself.
        return inflater.inflate(attachLayoutRes(), null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /** The fragment's view; throws if it has none (before onCreateView or after onDestroyView). */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")

    fun showError(errorMsg: String, errorCode: Int) {
        if (errorCode == 401) {
            // CLEAR_TASK with NEW_TASK removes every activity in the current task so MainActivity
            // starts alone; activity!! below throws if the fragment is detached.
            startActivity(Intent(activity, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            Toasts(activity!!, "登录过时，请重新登录")
        } else {
            // Any other code only shows errorMsg as a centered toast.
            showToastCenter(this, errorMsg)
        }
    }

    /**
     * Unlike showError, this ignores every code except 401 and never shows errorMessage.
     */
    public fun failCode(errorMessage: String?, code: Int) {
        if (code == 401) {
            startActivity(Intent(activity, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            Toasts(activity!!, "登录过时，请重新登录")
        }
    }

}
