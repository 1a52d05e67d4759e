/*
 * Runs the home screen: a ViewPager of fragments paired with a BottomNavigationView whose menu
 * items are rebuilt to match the page list. onCreate attaches three presenters, asks for update
 * info and the push registration id, and builds the default two-page layout. After 1.5 s it asks
 * for the user's permission status. That response, or an EvenFragmentChangeBean event, sets
 * fragmentsType and fragmentsNumber and calls rebuildTabs, which replaces pages and menu items
 * together. Swipes and menu taps are kept in step through onPageSelected and navigationListener,
 * and the update response stores the URL and force flag that isUpdate later uses.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.Log

import com.mob.pushsdk.MobPush
import com.orhanobut.logger.Logger
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UpdateBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.message.EvenFragmentChangeBean
import com.dorvelio.xqwk.message.EvenNetworkChange
import com.dorvelio.xqwk.message.EvenPushToken
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.PutTokenPresenter
import com.dorvelio.xqwk.mvp.presenter.UpdatePersenter
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.UpdateView
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.mvp.vieww.putTokenView
import com.dorvelio.xqwk.service.DownloadService
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.DialogUpdate
import com.dorvelio.xqwk.ui.dialog.DialogUpdateProgress
import com.dorvelio.xqwk.ui.fragment.CommunityFragment
import com.dorvelio.xqwk.ui.fragment.CommuntiyServiceFragment
import com.dorvelio.xqwk.ui.fragment.LifeFragment
import com.dorvelio.xqwk.ui.fragment.MyFragment
import com.dorvelio.xqwk.util.PhoneBrand
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.getVerName

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view for the update, permission and token presenters, so their results come back
 * through the override methods below; DialogUpdate reports the user's choice through isUpdate.
 */
class Home_Activity : BaseActivity(), UpdateView.View, DialogUpdate.UpdateListener,
        UserPermissionStatueView.View, putTokenView.View {
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    /**
     * Stores the permission response and picks the tab layout. Status 1 posts a sticky true
     * visitor event, so subscribers that register later still receive it. With two taskbar icons
     * it switches to layout 300 with four pages; with one icon the layout code comes from that
     * icon. Any other status posts false.
     */
    override fun getUserPermissionStatueSuccess(result: UserPermissionBean) {
        uuid = result.initinfo.ibeacon_uuid
        if (result.initinfo.inhabitant.status == 1) {
            EventBus.getDefault().postSticky(EvenVisitorPermissions(true))
            apkurl = result.initinfo.addcertified
            if (result.initinfo.owner_icon_code_list.icon_taskbar.size == 2) {
                // Guards against rebuilding when four pages are already shown, because each
                // rebuild replaces every page after the first with new instances.
                if (fragmentsNumber != 4) {
                    fragmentsType = 300
                    fragmentsNumber = 4
                    rebuildTabs()
                }
            } else if (result.initinfo.owner_icon_code_list.icon_taskbar.size == 1) {
                // This loop runs exactly once, since the list has size 1 here. The icon's
                // app_icon_code becomes fragmentsType, which rebuildTabs matches against 333, 300,
                // 301 and 302; any other code changes no pages or menu items.
                for (i in result.initinfo.owner_icon_code_list.icon_taskbar) {
                    fragmentsType = i.app_icon_code
                    fragmentsNumber = 3
                    rebuildTabs()
                }
            }
            useridentifi = true
        } else {
            EventBus.getDefault().postSticky(EvenVisitorPermissions(false))
            useridentifi = false
        }
        // Name and type code are persisted whatever the status, after the tab layout has been
        // chosen.
        userName = result.initinfo.username
        userstatue = result.initinfo.inhabitant.typecode.toString()
    }

    override fun getUserPermissionStatueFailed(errorMessage: String?, errorCode: Int) {


    }

    override fun putMessageTokenSuccess(result: UserMessageSetSuccess) {

    }

    override fun putMessageTokenFailed(errorMessage: String?, errorCode: Int) {

    }

    /**
     * Query parameters for the update check; they are filled once in onCreate.
     */
    private var updateParams: HashMap<String, String> = HashMap()
    /**
     * Set only when an update response reports an update. isUpdate reads it, so it must not run
     * before such a response, or the lateinit access throws.
     */
    private lateinit var apkUrl: String
    /**
     * Set when the server marks the update as mandatory. It is never reset, and it decides whether
     * declining ends the process in isUpdate.
     */
    private var forceUpdate = false

    /**
     * Time of the last back press in milliseconds; 0 means the first press is never treated as the
     * second one.
     */
    private var lastBackPressTime: Long = 0
    private var fragmentIndex = 0
    var serviceFragment: CommuntiyServiceFragment? = null
    var lifeFragment: LifeFragment? = null
    var myFragment: MyFragment? = null
    /**
     * Read and written through the Preference delegate under the given key, with false as the
     * default; the other delegated fields below work the same way with their own keys and
     * defaults.
     */
    private var isNetworkChange: Boolean by Preference("is_network_change", false)
    /**
     * Backing list for pagerAdapter. Index i here is page i and matches menu item id 22 + i.
     */
    private lateinit var fragments: MutableList<Fragment>

    /**
     * Empty by default, which uploadPushToken treats as no token.
     */
    private var pushToken: String by Preference("push_token_key", "")
    private var apkurl: String by Preference("apkUrl", "")
    private var userid: String by Preference("userid", "")
    private var userstatue: String by Preference("userStatue", "")
    private var useridentifi: Boolean by Preference("user_identifi", false)
    private var userName: String by Preference("user_name", "")
    private var uuid: String by Preference("ibeacon_uuid", "")
    /**
     * Created in onCreate before the first rebuildTabs call, because rebuildTabs notifies it.
     */
    private lateinit var pagerAdapter: FragmentStatePagerAdapter
    var tipDialog: DialogTip? = null
    var tokenParams: HashMap<String, String> = HashMap()
    /**
     * Page count and tab layout code. The defaults, 2 and 333, match the layout that onCreate
     * builds first. A rebuild happens only after both have been set.
     */
    var fragmentsNumber: Int = 2
    var fragmentsType: Int = 333
    /**
     * Presenters are created lazily on first use through the getters below. The same instance is
     * then attached, used and detached for the life of the activity.
     */
    private val updatePresenterLazy = lazy { UpdatePersenter() }
    private val userPermissionPresenterLazy = lazy { UserPermissionStatuePersenter() }
    private val tokenPresenterLazy = lazy { PutTokenPresenter() }
    private val fragmentManagerLazy = lazy { supportFragmentManager }
    private val getFragmentManagerCompat get() = fragmentManagerLazy.value
    private val getTokenPresenter get() = tokenPresenterLazy.value
    private val getUpdatePresenter get() = updatePresenterLazy.value
    private val getUserPermissionPresenter get() = userPermissionPresenterLazy.value

    /**
     * Hides every cached fragment that exists in the given transaction; fragments that were never
     * attached are skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (serviceFragment != null) {
            transaction.hide(serviceFragment!!)
        }
        if (lifeFragment != null) {
            transaction.hide(lifeFragment!!)
        }
        if (myFragment != null) {
            transaction.hide(myFragment!!)
        }
    }

    /**
     * Sends the push token to the server through the token presenter. The shared tokenParams map
     * is refilled on each call, so keys from an earlier upload are overwritten.
     */
    private fun uploadPushToken(userId: String, token: String, brand: String?) {
        // An empty token sends nothing, so an empty registration id or event token has no effect.
        if (token != "") {
            // The brand lookup is lowercased, and any exception during the lookup falls back to
            // "other".
            val phoneBrand: String = try {
                PhoneBrand.getPhoneBrand().toString().toLowerCase()
            } catch (e: Exception) {
                "other"
            }
            tokenParams.put("device_platform", "android")
            tokenParams.put("userid", userId)
            tokenParams.put("device_token", token)
            tokenParams.put("package_name", packageName)
            tokenParams.put("brand", phoneBrand)
            getTokenPresenter.putMessageToken(tokenParams)
        }
    }

    /**
     * Rebuilds the pages and the bottom menu for the current fragmentsType. Every layout keeps
     * page 0 and menu item 22, then appends new fragments and items 23 and up. Results by code:
     * 333 gives 2 pages, 300 gives 4, 301 and 302 give 3 each.
     */
    @SuppressLint("ResourceType")
    private fun rebuildTabs() {
        when (fragmentsType) {
            333 -> {
                // keep only the first fragment, or create it if the list is empty
                if (fragments.size > 0) {
                    // The range is fixed when the loop starts, and each pass removes the last
                    // element. With 4 fragments, the range 0 until 3 removes three of them,
                    // leaving only the first.
                    for (i in 0 until fragments.size - 1) {
                        fragments.removeAt(fragments.size - 1)
                    }
                } else {
                    fragments.add(CommuntiyServiceFragment())
                }
                fragments.add(MyFragment())
                pagerAdapter.notifyDataSetChanged()
                // Clears the old items after 22 according to the current menu size, so re-adding
                // ids 23 and up does not duplicate them. On the first call the menu is empty, so
                // item 22 is created here.
                when (findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size()) {
                    4 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(25)
                    }
                    3 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                    }
                    0 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 22, 22, "首页")
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                }
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 23, 23, "我的")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(23).setIcon(R.mipmap.wk_03)
            }
            300 -> {
                if (fragments.size > 0) {
                    for (i in 0 until fragments.size - 1) {
                        fragments.removeAt(fragments.size - 1)
                    }
                } else {
                    fragments.add(CommuntiyServiceFragment())
                }
                fragments.add(CommunityFragment())
                fragments.add(LifeFragment())
                fragments.add(MyFragment())
                // The adapter returns POSITION_NONE, so this notify makes the pager drop and
                // recreate every page from the updated list.
                pagerAdapter.notifyDataSetChanged()
                // Example: switching from a three-item menu (22, 23, 24) removes 23 and 24. Item
                // 22 remains, and the four additions below give a menu of four items.
                when (findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size()) {
                    4 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(25)
                    }
                    3 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                    }
                    2 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                    }
                    0 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 22, 22, "首页")
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                }
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 23, 23, "社群")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(23).setIcon(R.mipmap.wk_04)
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 24, 24, "服务")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(24).setIcon(R.mipmap.wk_02)
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 25, 25, "我的")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(25).setIcon(R.mipmap.wk_03)
            }
            301 -> {
                if (fragments.size > 0) {
                    for (i in 0 until fragments.size - 1) {
                        fragments.removeAt(fragments.size - 1)
                    }
                } else {
                    fragments.add(CommuntiyServiceFragment())
                }
                fragments.add(CommunityFragment())
                fragments.add(MyFragment())
                pagerAdapter.notifyDataSetChanged()
                when (findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size()) {
                    4 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(25)
                    }
                    3 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                    }
                    2 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                    }
                    0 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 22, 22, "首页")
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                }
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 23, 23, "社群")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(23).setIcon(R.mipmap.wk_04)
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 24, 24, "我的")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(24).setIcon(R.mipmap.wk_03)
            }
            302 -> {
                if (fragments.size > 0) {
                    for (i in 0 until fragments.size - 1) {
                        fragments.removeAt(fragments.size - 1)
                    }
                } else {
                    fragments.add(CommuntiyServiceFragment())
                }
                fragments.add(LifeFragment())
                fragments.add(MyFragment())
                pagerAdapter.notifyDataSetChanged()
                when (findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size()) {
                    4 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(25)
                    }
                    3 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(24)
                    }
                    2 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.removeItem(23)
                    }
                    0 -> {
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 22, 22, "首页")
                        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(22).setIcon(R.mipmap.wk_01)
                    }
                }
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 23, 23, "商城")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(23).setIcon(R.mipmap.wk_02)
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.add(0, 24, 24, "我的")
                findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.findItem(24).setIcon(R.mipmap.wk_03)
            }
        }
        // Run after each rebuild because the newly added items start with the default shifting
        // style.
        disableShiftMode(findViewById(R.id.bottom_navigation_view))
        // Keeps every page alive, so switching tabs does not destroy the page state.
        findViewById<ViewPager>(R.id.viewPager_home).offscreenPageLimit = fragmentsNumber

        // Each rebuild registers a new listener on the same pager. Each one maps the selected page
        // to menu id 22 + position.
        findViewById<ViewPager>(R.id.viewPager_home).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Setting selectedItemId also calls navigationListener, which moves the pager to the
            // position it is already on.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = 22
                    1 -> findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = 23
                    2 -> findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = 24
                    3 -> findViewById<BottomNavigationView>(R.id.bottom_navigation_view).selectedItemId = 25
                }
            }
        })
    }

    /**
     * Turns off the label-shifting animation of the bottom menu by reflection. If the private
     * field cannot be found or written, the menu keeps its default look and only a log entry is
     * written.
     */
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView
        try {
            // Reaches a private field of the support library's menu view by name, so it depends on
            // that library version still having the field.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            // Applies the non-shifting style to each item already added to the menu; items added
            // later need another call.
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked())
            }
        } catch (e: NoSuchFieldException) {
            Log.e("TAG", "Unable to get shift mode field")
        } catch (e: IllegalAccessException) {

            Log.e("TAG", "Unable to change value of shift mode")
        }
    }

    /**
     * EventBus handler on the main thread that lets other screens switch the tab layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun UpdateFragment(even: EvenFragmentChangeBean) {
        // Only the type is compared. An event with the same type but a different count is ignored.
        if (even.fragmentsType != fragmentsType) {
            fragmentsType = even.fragmentsType
            fragmentsNumber = even.fragmentsNumber
            rebuildTabs()
        }
    }

    /**
     * Uploads a token delivered by event, using the stored user id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getPushTokenEvents(event: EvenPushToken) {
        uploadPushToken(userid, event.token, event.brand)
    }

    /**
     * 底部菜单导航
     */
    // item ids 22-25 are the menu items added in rebuildTabs
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener {
        // Moves the pager to page itemId minus 22. Returning true marks the item as selected.
        when (it.itemId) {
            22 -> {
                findViewById<ViewPager>(R.id.viewPager_home).currentItem = 0
                return@OnNavigationItemSelectedListener true
            }
            23 -> {
                findViewById<ViewPager>(R.id.viewPager_home).currentItem = 1
                return@OnNavigationItemSelectedListener true
            }
            24 -> {
                findViewById<ViewPager>(R.id.viewPager_home).currentItem = 2
                return@OnNavigationItemSelectedListener true
            }
            25 -> {
                findViewById<ViewPager>(R.id.viewPager_home).currentItem = 3
                return@OnNavigationItemSelectedListener true
            }
        }
        // Ids outside 22 to 25 are left unselected.
        false
    }

    /**
     * Shows the update dialog only when updateStatus is 1, passing the version and text as
     * arguments. The URL and the mandatory flag are stored for isUpdate.
     */
    override fun getappUpdateMessageSuccess(result: UpdateBean) {
        if (result.updateinfo.updateStatus == 1) {
            val dialog = DialogUpdate()
            val bun = Bundle()
            bun.putString("updateVersion", result.updateinfo.lastVersion)
            bun.putString("updateMessage", result.updateinfo.updateInfo)
            dialog.arguments = bun
            // Uses the platform fragmentManager, not supportFragmentManager; this is the same one
            // used for the progress dialog in isUpdate.
            dialog.show(fragmentManager, "updatemessage")
            apkUrl = result.updateinfo.appUrl
            if (result.updateinfo.mustUpdate == 1) {
                forceUpdate = true
            }
        }
    }

    override fun getappUpdateMessageFailed(errorMessage: String?, errorCode: Int) {

    }

    /**
     * Caches the first attached instance of each fragment type for hideFragments. Later instances
     * of the same type, such as those made by rebuildTabs, do not replace the cached one.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is CommuntiyServiceFragment) {
            if (serviceFragment == null) {
                serviceFragment = fragment
            }
        } else if (fragment is LifeFragment) {
            if (lifeFragment == null) {
                lifeFragment = fragment
            }
        } else if (fragment is MyFragment) {
            if (myFragment == null) {
                myFragment = fragment
            }
        }
    }

    /**
     * Exits only on a second press within 2000 ms. Example: a press at 10000 ms shows the toast
     * and stores the time. A press at 11500 gives a difference of 1500, so the activity finishes;
     * a press at 12500 instead shows the toast again and resets the time.
     */
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastBackPressTime < 2000) {
            super.onBackPressed()
            finish()
        } else {
            Toasts(this, getString(R.string.double_click_exit))
            lastBackPressTime = currentTime
        }
    }

    /**
     * The order matters here. Presenters are attached before any request. fragments and
     * pagerAdapter are created before rebuildTabs, which would otherwise hit uninitialized
     * lateinit fields. The permission request comes last, once the default layout exists.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        getUpdatePresenter.attachView(this)
        getUserPermissionPresenter.attachView(this)
        getTokenPresenter.attachView(this)
        // The registration id callback uploads the token through the same path as EvenPushToken
        // events.
        MobPush.restartPush()
        MobPush.getRegistrationId { rid -> uploadPushToken(userid, rid, "XIAOMI"); Logger.e("rid: $rid") }
        // The current version name, a fixed device type and the package name are sent to the
        // update check.
        updateParams.put("version", getVerName(this))
        updateParams.put("device_type", "owner_android")
        updateParams.put("appid", packageName)
        getUpdatePresenter.getappUpdateMessage(updateParams)

        fragments = mutableListOf()
        pagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = fragments.size

            override fun getItem(position: Int): Fragment = fragments[position]

            // Makes the pager treat every page as changed on notifyDataSetChanged. This is needed
            // because rebuildTabs replaces fragment instances at existing positions.
            override fun getItemPosition(`object`: Any): Int {
                return PagerAdapter.POSITION_NONE
            }
        }

        findViewById<ViewPager>(R.id.viewPager_home).adapter = pagerAdapter
        findViewById<BottomNavigationView>(R.id.bottom_navigation_view).setOnNavigationItemSelectedListener(navigationListener)
        // Builds the default layout 333 (two pages, items 22 and 23) until the permission response
        // or an event chooses another one.
        rebuildTabs()
        // Delays the permission request by 1500 ms. The attached check skips it if onDestroy has
        // already detached the presenter.
        Observable.timer(1500, TimeUnit.MILLISECONDS).subscribe {
            if (getUserPermissionPresenter.isViewAttached) {
                getUserPermissionPresenter.getUserPermissionStatue(userid, "")
            }
        }

        //设置用户ID
        CrashReport.setUserId(userid)
    }

    /**
     * Detaches all three presenters, so later responses or the delayed request find no attached
     * view.
     */
    override fun onDestroy() {
        super.onDestroy()
        getUpdatePresenter.detachView()
        getUserPermissionPresenter.detachView()
        getTokenPresenter.detachView()
    }

    /**
     * Called by DialogUpdate with the user's choice. Accepting passes the stored URL to
     * DownloadService and starts it, and a mandatory update also shows a progress dialog.
     * Declining a mandatory update ends the app's process.
     */
    override fun isUpdate(update: Boolean) {
        if (update) {
            // The URL is set on the service before it starts.
            DownloadService.setApkUrl(apkUrl)
            startService(Intent(this, DownloadService::class.java))
            if (forceUpdate) {
                DialogUpdateProgress().show(fragmentManager, "updatemessageprogress")
            }
        } else if (forceUpdate) {
            // Kills the current process, so the calls after it are not expected to take effect.
            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(0)
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.killBackgroundProcesses(packageName)
        }
    }

    /**
     * Stores the latest connectivity state from EvenNetworkChange in the persisted flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNetworkChangeEvents(event: EvenNetworkChange) {
        isNetworkChange = event.isConnected
    }

    override fun onResume() {
        super.onResume()
    }
}
