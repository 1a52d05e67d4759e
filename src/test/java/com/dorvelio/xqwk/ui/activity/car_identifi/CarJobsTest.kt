/*
 * Exercises the my-cars screens. Each test resets StartSupport, opens CarIdentifiActivity from
 * home and waits until its list holds the one car the reset leaves for user 1. The first test
 * submits a plate, first with no papers photo and then with one, answering the picture picker by
 * hand. It then reads the cars table and the saved file, and feeds a result back to the list so
 * that it shows two cars. The second test deletes the car through its confirm dialog and checks
 * the store.
 */
package com.dorvelio.xqwk.ui.activity.car_identifi

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.PaySupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.parkingwang.keyboard.view.InputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** Jobs 54 and 55 (app.md §2): register my car with its papers, list and delete my cars. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class CarJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    private val store get() = StartSupport.backend.store

    private fun openMyCars(): CarIdentifiActivity {
        val cars = PaySupport.launch<CarIdentifiActivity>(PaySupport.openFromHome(203))
        // A count of exactly 1 is both the ready signal and a check of the data after reset; while
        // the adapter is null, the wait goes on.
        StartSupport.waitFor("my cars") { cars.findViewById<RecyclerView>(R.id.rcy_car_identifi).adapter?.itemCount == 1 }
        return cars
    }

    @Test
    fun aCarIsRegisteredWithAPhotoOfItsPapers() {
        val cars = openMyCars()
        cars.findViewById<View>(R.id.btn_add_car_identifi).performClick()
        val add = PaySupport.launch<CarOwnerIdentifiActivity>(PaySupport.nextOf(""))
        add.findViewById<InputView>(R.id.input_view).updateNumber("粤D12345")
        add.findViewById<View>(R.id.btn_owner_identifi_put).performClick()
        // A plate with no photo must be refused with the generic error tip before any picker is
        // involved.
        assertEquals(add.getString(R.string.error_msg_tip), StartSupport.latestToast())

        // The photo, as the picker returns it.
        add.findViewById<View>(R.id.img_car_owner_identi_photo).performClick()
        val picker = PaySupport.nextOf("")
        assertEquals(PictureSelectorActivity::class.java.name, picker.component!!.className)
        val photo = File(add.cacheDir, "papers.jpg")
        // 2048 bytes fill the file, whose path goes back to the activity through LocalMedia, with
        // path and compressPath set to the same file.
        photo.writeBytes(ByteArray(2048) { it.toByte() })
        val media = LocalMedia()
        media.path = photo.path
        media.compressPath = photo.path
        // receiveResult is paired with the picker intent taken above. It delivers RESULT_OK and
        // the selection list under the picker library's EXTRA_RESULT_SELECTION key.
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))

        add.findViewById<View>(R.id.btn_owner_identifi_put).performClick()
        StartSupport.waitFor("the registration") { add.isFinishing }
        assertEquals("添加认证成功!", StartSupport.latestToast())
        val car = store.find("cars", "carno", "粤D12345").single()
        // A new car is stored with status 0, and its papers field names a file that the store
        // holds.
        assertEquals(0, Store.integer(car["status"]))
        assertTrue(store.file(Store.text(car["papers"])) != null)

        // Delivers RESULT_OK for the add screen's intent to the list screen. The wait then expects
        // two rows: the car already there and the new one.
        shadowOf(cars).receiveResult(Intent(cars, CarOwnerIdentifiActivity::class.java), Activity.RESULT_OK, Intent())
        StartSupport.waitFor("the list again") { cars.findViewById<RecyclerView>(R.id.rcy_car_identifi).adapter?.itemCount == 2 }
    }

    @Test
    fun aCarIsDeletedAfterConfirming() {
        val cars = openMyCars()
        val list = PaySupport.layout(cars.findViewById(R.id.rcy_car_identifi))
        // Tapping item_img_car_dele in row 0 opens a confirm dialog that names the car's plate,
        // 粤A12345.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.item_img_car_dele).performClick()
        val confirm = PaySupport.dialogWith(R.id.btn_dialog_yes)
        assertTrue(PaySupport.texts(confirm.window!!.decorView).contains("确认删除 粤A12345 的认证信息？"))
        confirm.findViewById<View>(R.id.btn_dialog_yes).performClick()
        StartSupport.waitFor("the deletion") { StartSupport.latestToast() == "删除成功" }
        // User 1 had one car, so after the deletion no row remains under that userid.
        assertTrue(store.find("cars", "userid", "1").isEmpty())
    }
}
