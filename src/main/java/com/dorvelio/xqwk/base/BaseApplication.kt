/*
 * Application class that sets up the process before any activity runs. attachBaseContext installs
 * MultiDex. onCreate then stores the application context in the companion first, so the companion
 * getters and Bugly.init can use it. After that it initialises the DAO manager, logging, the
 * Picasso singleton, the smart-home SDKs with their Weex modules and components, MobSDK and
 * Bugly's upgrade and hotfix settings. The companion exposes the context, the database handles, a
 * cache wipe and the leak watcher to other classes.
 */
package com.dorvelio.xqwk.base

import android.app.Application
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.support.multidex.MultiDex
import android.widget.Toast
import com.branoro.basecore.ai.b2b.core.constant.WeexConstants
import com.branoro.healthscale.ScaleModule
import com.branoro.iot.sdk.MideaSDK
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXCalendarView
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXChartBar
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXCircularProgressBar
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXColorWheelPicker
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXPicker
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXStringScrollPicker
import com.branoro.libui.smart.lib.ui.weex.components.MSmartWXTimeSelect
import com.branoro.libui.smart.lib.ui.weex.modules.BridgeModule
import com.branoro.libui.smart.lib.ui.weex.modules.CommunityModule
import com.branoro.libui.smart.lib.ui.weex.modules.DeviceModule
import com.branoro.libui.smart.lib.ui.weex.modules.DoorLockBridgeModule
import com.branoro.libui.smart.lib.ui.weex.modules.DoorLockModule
import com.branoro.libui.smart.lib.ui.weex.modules.OrionModule
import com.branoro.libui.smart.lib.ui.weex.modules.UserModule
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM
import com.branoro.msmartsdk.openapi.MSmartSDK
import com.mob.MobSDK
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.squareup.picasso.Picasso
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.taobao.weex.WXSDKEngine
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.constant.Constant
import com.dorvelio.xqwk.greendao.DaoManager
import com.dorvelio.xqwk.greendao.DaoMaster
import com.dorvelio.xqwk.greendao.DaoSession
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import java.util.Locale
import kotlin.properties.Delegates

/*
|.....................................
|... 内容: 基礎類
|.....................................
*/
open class BaseApplication : Application() {

    /**
     * Read through getRefWatcher; stays null unless something assigns it.
     */
    private var refWatcher: RefWatcher? = null
    /**
     * These four lateinit handles are filled only by initDatabase. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: DaoMaster.DevOpenHelper
    private lateinit var db: SQLiteDatabase
    private lateinit var mDaoMaster: DaoMaster
    private lateinit var daoSession: DaoSession


    /**
     * 初始化日志管理器
     */
    private fun initConfig() {
        //是否是release和日志过滤--范例
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(true)
            .methodCount(5)
            .methodOffset(7)
            .tag("MyTAG")
            .build()

        // This pretty-format adapter logs nothing in release builds, because isLoggable returns
        // false when IS_RELEASE is true.
        Logger.addLogAdapter(object : AndroidLogAdapter(formatStrategy) {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return !Constant.IS_RELEASE
            }
        })
        //debug 下打印全部日志
        if (!Constant.IS_RELEASE) {
            // In debug builds a second, plain adapter is added, so each message is printed by both
            // adapters.
            Logger.addLogAdapter(AndroidLogAdapter())
        }
    }

    /**
     * 初始化数据库
     */
    private fun initDatabase() {
        //使用GreenDao后
        // 通过 DaoMaster 的内部类 DevOpenHelper，你可以得到一个便利的 SQLiteOpenHelper 对象。
        // 可能你已经注意到了，你并不需要去编写「CREATE TABLE」这样的 SQL 语句，因为 greenDAO 已经帮你做了。
        // 注意：默认的 DaoMaster.DevOpenHelper 会在数据库升级时，删除所有的表，意味着这将导致数据的丢失。
        // 所以，在正式的项目中，你还应该做一层封装，来实现数据库的安全升级。
        mHelper = DaoMaster.DevOpenHelper(this, "CityCommunity-db", null)
        // Opening the writable database creates the file on first use. The DaoMaster and session
        // built from it share this one connection.
        db = mHelper.writableDatabase
        mDaoMaster = DaoMaster(db)
        daoSession = mDaoMaster.newSession()

    }


    /**
     * 使用LeakCanary来检测内存泄露
     */
    private fun installLeakCanary(): RefWatcher {
        // The analyzer process is a separate process that LeakCanary starts; it gets a disabled
        // watcher so it does not watch itself.
        return if (LeakCanary.isInAnalyzerProcess(this)) RefWatcher.DISABLED else LeakCanary.install(this)
    }

    /**
     * 智能家居(com.branoro 栈): SDK 上下文与云端参数、配网 SDK、Weex 引擎与 8 个模块、7 个组件。
     * 云端与家居后台的地址取设置 msmartsdk.cloud.url、basecore.home.url(见 HttpHelper、
     * RetrofitManager);应用号与密钥取下面的设置,缺省为各自的默认值。
     */
    private fun initSmartHome() {
        // Each value goes through setting, so it can be overridden per build or environment
        // without code changes. Otherwise the default shown here is used.
        MSmartSDK.getInstance().initSDK(this, setting("msmartsdk.app.id", "1017"), setting("msmartsdk.app.key", "msmart-app-key"),
                setting("msmartsdk.app.src", "17"), setting("msmartsdk.client.type", "1"))
        MideaSDK.getInstance().initSDKWithAppID(this, setting("iot.client.id", "xqwk"), setting("iot.client.secret", "xqwk-secret"),
                setting("msmartsdk.cloud.url", "https://app.appliance-cloud.example"))
        // the B2B account and gateway view models are set up before any call, as their initialize asks
        AccountVM.getInstance().initialize(this)
        // Both view models are initialised right after the SDKs above, before the Weex modules
        // that may call them are registered.
        GatewayVM.getInstance().initialize(this)

        // The engine is initialised before any registration. Each name registered below is what
        // Weex pages use to require that module.
        WXSDKEngine.initialize(this)
        WXSDKEngine.registerModule(WeexConstants.BRIDGE_MODULE_NAME, BridgeModule::class.java)
        WXSDKEngine.registerModule("communityModule", CommunityModule::class.java)
        WXSDKEngine.registerModule("deviceModule", DeviceModule::class.java)
        WXSDKEngine.registerModule(WeexConstants.DOOR_LOCK_MODULE_NAME, DoorLockModule::class.java)
        WXSDKEngine.registerModule(WeexConstants.DOOR_LOCK_BRIDGE_MODULE_NAME, DoorLockBridgeModule::class.java)
        WXSDKEngine.registerModule("orionModule", OrionModule::class.java)
        WXSDKEngine.registerModule("userModule", UserModule::class.java)
        WXSDKEngine.registerModule("scaleModule", ScaleModule::class.java)
        // These tag names are what Weex templates use for the custom views; each maps to the view
        // class on its line.
        WXSDKEngine.registerComponent("msmart-calendar", MSmartWXCalendarView::class.java)
        WXSDKEngine.registerComponent("msmart-chart-bar", MSmartWXChartBar::class.java)
        WXSDKEngine.registerComponent("msmart-circular-progress", MSmartWXCircularProgressBar::class.java)
        WXSDKEngine.registerComponent("msmart-color-wheel", MSmartWXColorWheelPicker::class.java)
        WXSDKEngine.registerComponent("msmart-picker", MSmartWXPicker::class.java)
        WXSDKEngine.registerComponent("msmart-string-scroll-picker", MSmartWXStringScrollPicker::class.java)
        WXSDKEngine.registerComponent("msmart-time-select", MSmartWXTimeSelect::class.java)
    }

    /** A setting: the system property, else the environment variable of that name in capitals with "_" for ".". */
    private fun setting(name: String, default: String): String =
            System.getProperty(name) ?: System.getenv(name.uppercase(Locale.ROOT).replace('.', '_')) ?: default

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed here, before onCreate, so classes in secondary dex files can be loaded once
        // the application starts running.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        // Set first because the companion's db, daoSession and Bugly.init below all read context.
        context = applicationContext
        if (!Constant.IS_RELEASE) {
        }
        DaoManager.init(this)

        initConfig()
        //picasso集中初始化
        val builder = Picasso.Builder(this)
        // Picasso allows the singleton to be set only once, and throws if it is already set, so
        // this must run before any Picasso.with or get call.
        Picasso.setSingletonInstance(builder.build())


        initSmartHome()

        MobSDK.init(this);
        // 配置版本更新SDK
        Beta.autoInit = true
        Beta.autoCheckUpgrade = true
        // The check period is in milliseconds: 1000 * 60 is 60000 ms, one minute between upgrade
        // checks.
        Beta.upgradeCheckPeriod = 1000 * 60L
        Beta.initDelay = 1000L
        Beta.largeIconId = R.mipmap.wk_icon
        Beta.smallIconId = R.mipmap.wk_icon
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Beta.showInterruptedStrategy = true
        // Upgrade dialogs are allowed only while one of these two activities is showing.
        Beta.canShowUpgradeActs.add(Home_Activity::class.java)
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Beta.upgradeDialogLayoutId = R.layout.dialog_update
        Beta.tipsDialogLayoutId = R.layout.dialog_update_tip

        // These flags enable patch download, automatic patch synthesis and a restart prompt; the
        // listener below reports each stage.
        Beta.enableHotfix = true
        Beta.canAutoDownloadPatch = true
        Beta.canNotifyUserRestart = true
        // 设置是否自动合成补丁
        Beta.canAutoPatch = true

        // Every patch event is shown as a short toast on the application context.
        Beta.betaPatchListener = object : BetaPatchListener {
            override fun onPatchReceived(patchFileUrl: String) {
                Toast.makeText(applicationContext, patchFileUrl, Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
                Toast.makeText(applicationContext, String.format(Locale.getDefault(),
                        "%s %d%%",
                        Beta.strNotificationDownloading,
                        (if (totalLength == 0L) 0L else savedLength * 100 / totalLength).toInt()), Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadSuccess(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onDownloadFailure(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onApplySuccess(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onApplyFailure(msg: String) {
                Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
            }

            override fun onPatchRollback() {
                Toast.makeText(applicationContext, "onPatchRollback", Toast.LENGTH_SHORT).show()
            }
        }

        // Runs after every Beta field above is assigned, so they are in place when Bugly starts.
        // The last argument enables debug mode only outside release builds.
        Bugly.init(context, context.getString(R.string.BuglyAppId), !Constant.IS_RELEASE)

    }

    companion object {
        const val appTag = "MyApplication"
        /**
         * Casts the application context back to BaseApplication to reach its private db. It throws
         * if context was never set or db was never initialised.
         */
        val db: SQLiteDatabase
            get() = (context.applicationContext as BaseApplication).db

        /**
         * Returns the session held by DaoManager, which onCreate initialises through
         * DaoManager.init.
         */
        val daoSession: DaoSession
            get() {
                val demoApplication = context.applicationContext as BaseApplication
                return DaoManager.getInstance().daoSession
            }

        /**
         * Deletes every row from the community, door-name and door-record tables through the
         * DaoManager session; other tables are left as they are.
         */
        fun cleanDB(){
            //所有缓存数据清理
            daoSession.communityDao.deleteAll()
            daoSession.openDoorNameDao.deleteAll()
            daoSession.openDoorRecordDao.deleteAll()

        }
        lateinit var instance: BaseApplication
            private set
        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException.
         */
        var context: Context by Delegates.notNull()
            private set

        /**
         * Looks the watcher up on the application object, so any context can be passed.
         * BaseActivity.onDestroy uses ?. because the result may be null.
         */
        fun getRefWatcher(context: Context): RefWatcher? {
            val demoApplication = context.applicationContext as BaseApplication
            return demoApplication.refWatcher
        }
    }

}
