/*
 * Shared helpers for Robolectric tests of the home tabs and lists: they open Home_Activity, run
 * the main looper through StartSupport.waitFor, and reach views that tests cannot address by id. A
 * RecyclerView must go through layout before its rows are read, since
 * findViewHolderForAdapterPosition only finds holders that exist after layout. The dialog, popup
 * and picker helpers find the showing window's views by walking its tree, and pickPictures answers
 * the gallery request with temporary image files.
 */
package com.dorvelio.xqwk.ui

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** What the community, shop and renting tests share: the home tabs, lists, dialogs and pickers. */
object LifeSupport {

    /** Home for the signed-in user with its four tabs, showing tab [index]. */
    fun openHomeTab(index: Int): Home_Activity {
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        // The tab is switched only once four tabs exist and homeAnswered is true.
        StartSupport.waitFor("the resident's four tabs") {
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size() == 4 && StartSupport.homeAnswered()
        }
        home.findViewById<ViewPager>(R.id.viewPager_home).currentItem = index
        // After currentItem changes, the wait needs at least four fragments attached to the
        // manager.
        StartSupport.waitFor("tab $index") { home.supportFragmentManager.fragments.size >= 4 }
        return home
    }

    /**
     * The first attached fragment of type T; first() throws NoSuchElementException when there is
     * none.
     */
    inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T =
            activity.supportFragmentManager.fragments.filterIsInstance<T>().first()

    /** Runs the main looper for [ms] (lets requests that should not change anything come back). */
    fun pause(ms: Long) {
        try {
            // A condition that is never true keeps the looper running for the full ms, and the
            // AssertionError that then ends the wait is swallowed.
            StartSupport.waitFor("nothing", ms) { false }
        } catch (e: AssertionError) {
        }
    }

    /**
     * The message carries the latest toast, so a failure shows what appeared instead.
     */
    fun waitToast(text: String) = StartSupport.waitFor("the toast \"$text\" (last: ${StartSupport.latestToast()})") {
        StartSupport.latestToast() == text
    }

    /**
     * The unchecked cast requires the adapter to be a BaseQuickAdapter, or it throws
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    fun data(list: RecyclerView): List<Any> = (list.adapter as BaseQuickAdapter<Any, *>).data

    fun layout(list: RecyclerView) {
        // An exact size of 1080 by 20000 pixels makes the list tall enough for its rows to be laid
        // out, not only those of one screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
    }

    /** The row view of data item [position] (headers counted in). */
    fun row(list: RecyclerView, position: Int): View {
        layout(list)
        // Header rows come before data rows, so data item 0 sits at adapter position
        // headerLayoutCount; an adapter of another kind counts no headers, and a row not laid out
        // fails the !!.
        val headers = (list.adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0
        return list.findViewHolderForAdapterPosition(position + headers)!!.itemView
    }

    /** Every visible text under [view], one line. */
    fun texts(view: View): String {
        val sb = StringBuilder()
        fun walk(v: View) {
            // A view that is not visible skips its whole subtree; texts are joined with " | ",
            // including after the last one.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) sb.append(v.text).append(" | ")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return sb.toString()
    }

    /** The content of the dialog on top. */
    fun dialog(): View {
        val dialog = ShadowDialog.getLatestDialog()
        // Throws IllegalStateException when no dialog has been shown or the latest one is no
        // longer showing.
        check(dialog != null && dialog.isShowing) { "no dialog is showing" }
        return dialog.window!!.decorView
    }

    /** Taps row [position] of the drop-down list (RankingPopupWindow) that is showing. */
    fun pickFromPopup(activity: Activity, position: Int) {
        // WindowManagerGlobal is reached by reflection; its mViews list holds each window's root,
        // and reversing it puts the newest window first, so the popup's list is found before any
        // in the activity.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val roots = (field.get(instance) as List<View>).reversed()
        // first() throws when no window holds a ListView.
        val list = roots.asSequence().mapNotNull { find<ListView>(it) }.first()
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        // A fresh row view from the adapter is enough for performItemClick, which hands position
        // and id to the item-click listener.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        StartSupport.waitFor("the pick") { true }
    }

    /** Turns the wheels of the picker that is showing to [rows] and confirms. */
    fun pick(vararg rows: Int) {
        val picker = dialog()
        val wheels = ArrayList<android.widget.NumberPicker>()
        fun walk(v: View) {
            // The search does not go inside a NumberPicker; wheels are collected in tree order, so
            // rows[i] goes to the i-th wheel found.
            if (v is android.widget.NumberPicker) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(picker)
        // As a finger turns it: the wheel tells its listener, so linked wheels follow.
        val turn = android.widget.NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        turn.isAccessible = true
        // More rows than wheels throws IndexOutOfBoundsException.
        rows.forEachIndexed { i, row -> turn.invoke(wheels[i], row, true) }
        val finish = picker.findViewById<View>(R.id.tv_dialog_select_finish)
        // A picker without tv_dialog_select_finish is confirmed through the view whose text is 确定;
        // the !! fails when neither exists.
        if (finish != null) finish.performClick() else textView(picker, "确定")!!.performClick()
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly, or null.
     */
    fun textView(view: View, text: String): TextView? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) textView(view.getChildAt(i), text)?.let { return it }
        return null
    }

    inline fun <reified T : View> find(view: View): T? = find(view, T::class.java)

    /**
     * The first match in depth-first order, the view itself included, or null.
     */
    fun <T : View> find(view: View, cls: Class<T>): T? {
        if (cls.isInstance(view)) return cls.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), cls)?.let { return it }
        return null
    }

    /** The user picks [count] pictures in the gallery the activity opened (PictureSelector). */
    fun pickPictures(activity: Activity, count: Int) {
        val shadow = shadowOf(activity)
        // Takes the next activity started for result, failing when none was started.
        val request = shadow.nextStartedActivityForResult ?: error("no gallery was opened")
        val picked = ArrayList<LocalMedia>()
        for (i in 1..count) {
            val file = File.createTempFile("pick$i", ".jpg", activity.cacheDir)
            // Each file's last byte is its index, so no two picked files have the same content.
            file.writeBytes(byteArrayOf(-1, -40, -1, -32, 0, 16, 74, 70, 73, 70, 0, i.toByte()))
            // path and compressPath both point at the same file.
            picked.add(LocalMedia().apply { path = file.path; compressPath = file.path })
        }
        // Hands the list back to the activity as a RESULT_OK result under
        // PictureConfig.EXTRA_RESULT_SELECTION.
        shadow.receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked))
    }
}
