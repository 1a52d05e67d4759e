package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** What the residency, pass and repair tests share: the user's taps on lists, pickers and dialogs. */
object ResidSupport {

    /** Signs in the seed user (a verified owner in villages 1 and 2) and returns their id. */
    fun owner(): String {
        StartSupport.reset()
        return StartSupport.signIn("13800000000")
    }

    /** A small JPEG the user "takes" with the camera. */
    fun photo(name: String = "photo.jpg"): File {
        val file = File(StartSupport.app.cacheDir, name)
        val bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bmp.eraseColor(Color.rgb(200, 120, 40))
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** Answers the picture picker the activity opened last with [files]. */
    fun pick(activity: Activity, vararg files: File) {
        val started = shadowOf(activity).nextStartedActivityForResult ?: error("no picker was opened")
        val media = ArrayList(files.map { f -> LocalMedia().also { it.path = f.path; it.compressPath = f.path } })
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, media))
    }

    /** Lays the list out so its rows exist. */
    fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** Taps the view [childId] in row [position] of the list. */
    fun tapInRow(list: RecyclerView, position: Int, childId: Int) {
        rows(list).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(childId).performClick()
    }

    /** Picks row [position] of the drop-down list shown last (RankingPopupWindow). */
    fun popupPick(position: Int) {
        val list = shadowOf(StartSupport.app).latestPopupWindow.contentView as ListView
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    }

    /** Confirms the yes/no dialog shown last (DialogTip). */
    fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
    }

    fun <T : View> find(root: View, cls: Class<T>): T? {
        if (cls.isInstance(root)) return cls.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), cls)?.let { return it }
        return null
    }

    fun toastAfter(what: String, text: String) = StartSupport.waitFor(what) { StartSupport.latestToast() == text }

    fun record(table: String, field: String, value: Any): Map<String, Any> =
            StartSupport.backend.store.findOne(table, field, value) ?: error("no $table with $field=$value")

    fun set(table: String, id: Any, vararg fields: Pair<String, Any>) {
        StartSupport.backend.store.update(table, Store.text(id), mapOf(*fields))
    }
}

/** Turns the date wheels of the picker dialog shown last by [years] years, as the user scrolls them. */
fun ResidSupport.laterYears(years: Int) {
    val root = ShadowDialog.getLatestDialog().window!!.decorView
    val year = ResidSupport.find(root, android.widget.NumberPicker::class.java)!!
    val old = year.value
    year.value = old + years
    shadowOf(year).onValueChangeListener.onValueChange(year, old, old + years)
    ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_select_finish).performClick()
}

/** The next activity started of class [cls] (others started on the way are passed over). */
fun ResidSupport.started(cls: Class<*>): Intent {
    while (true) {
        val intent = StartSupport.nextStarted()
        if (intent.component?.className == cls.name) return intent
    }
}

/** Waits until the screen's loading overlay is gone (while it shows, the user can tap nothing). */
fun ResidSupport.settled(screen: com.dorvelio.xqwk.base.BaseActivity, what: String, done: () -> Boolean = { true }) =
        StartSupport.waitFor(what) { !screen.loadingDialogs.isAdded && done() }
