/*
 * Tests the face list and face add screens for the seed owner that ResidSupport.owner signs in.
 * The first test stores a faces row with an image saved in the store. It replaces that image
 * through the row's button and the picture picker, then deletes the row after confirming. The
 * second test fills the add screen, which needs a processed photo and a name before it returns to
 * the list, and then reads the stored row.
 */
package com.dorvelio.xqwk.ui.activity.face

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.ResidSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.ui.activity.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Faces (app.md §2: 40 list a room's faces, replace and delete one; 41 add one for a household person). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class FaceJobsTest {

    private val store get() = StartSupport.backend.store

    @Before
    fun setUp() {
        // Resets and signs in the seed owner before every test; no test here resets on its own.
        ResidSupport.owner()
    }

    private fun openList(): FaceListActivity =
            StartSupport.launch<FaceListActivity>(Intent(StartSupport.app, FaceListActivity::class.java)).get()

    @Test
    fun aFaceOfTheRoomIsReplacedThenDeleted() {
        val image = store.saveFile("old.jpg", ResidSupport.photo().readBytes(), "image/jpeg")
        // The row is tied to room r-1-101 and user 1. person_type 0 is the same value the add test
        // later expects for the row it creates.
        val face = store.insert("faces", mapOf<String, Any>("house_id" to "r-1-101", "userid" to "1", "user_name" to "示例住户",
                "mobile" to "13800000000", "person_type" to 0, "image" to image))
        val screen = openList()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_face_list)
        // One row shows that the inserted face is the only one the list loads.
        StartSupport.waitFor("the room's faces") { list.adapter!!.itemCount == 1 }

        ResidSupport.tapInRow(list, 0, R.id.btn_change_face_person)
        ResidSupport.pick(screen, ResidSupport.photo("new.jpg"))
        ResidSupport.toastAfter("the new face", "更换成功")
        // Reads the image path back after the replace; it must differ from the file saved first.
        val replaced = Store.text(store.get("faces", face)!!["image"])
        assertNotEquals(image, replaced)
        val data = (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data
        // The adapter data is matched through toString, so the check does not depend on the row
        // type. It waits for the reload that carries the new path.
        StartSupport.waitFor("the reloaded faces") { data.any { it.toString().contains(replaced) } }

        // Row 0 now holds the replaced face; tv_face_person_delde opens the confirm dialog that
        // ResidSupport.confirm answers.
        ResidSupport.tapInRow(list, 0, R.id.tv_face_person_delde)
        ResidSupport.confirm()
        ResidSupport.toastAfter("the deletion", "删除成功")
        assertEquals(null, store.get("faces", face))
    }

    @Test
    fun aFaceIsAddedForAPersonOfTheRoom() {
        val screen = openList()
        StartSupport.waitFor("the first room") { screen.findViewById<TextView>(R.id.tv_face_room).text.isNotEmpty() }
        screen.findViewById<View>(R.id.btn_face_list_put).performClick()
        val add = StartSupport.launch<FaceAddActivity>(StartSupport.nextStarted()).get()
        // Waits until the person-type label reads 业主 before any tapping, since the screen fills it
        // after loading.
        StartSupport.waitFor("the person types") { add.findViewById<TextView>(R.id.tv_visitor_room_message).text == "业主" }

        add.findViewById<View>(R.id.img_add_face).performClick()
        ResidSupport.pick(add, ResidSupport.photo())
        // imagePath is private, so it is read by reflection. The wait ends once it is no longer
        // the empty string, after the picked photo has been handled.
        val imagePath = FaceAddActivity::class.java.getDeclaredField("imagePath").apply { isAccessible = true }
        StartSupport.waitFor("the compressed photo") { imagePath.get(add) != "" }
        add.findViewById<View>(R.id.btn_face_add_put).performClick()
        // With a photo but no name, the submit is refused with the name prompt.
        assertEquals("请填写姓名", StartSupport.latestToast())

        add.findViewById<EditText>(R.id.edit_visitor_user_number).setText("示例住户")
        add.findViewById<EditText>(R.id.edit_face_add_phoen).setText("13800000000")
        add.findViewById<View>(R.id.btn_face_add_put).performClick()
        // A return to FaceListActivity is the success signal. started skips any other activities
        // started in between and loops until one matches.
        ResidSupport.started(FaceListActivity::class.java)
        assertEquals("添加人脸成功", StartSupport.latestToast())
        val face = ResidSupport.record("faces", "house_id", "r-1-101")
        assertEquals("示例住户", face["user_name"])
        // No face existed for r-1-101 before this submit, so findOne through record returns the
        // new row.
        assertEquals(0, Store.integer(face["person_type"]))
    }
}
