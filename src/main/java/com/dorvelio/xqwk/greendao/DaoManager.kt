package com.dorvelio.xqwk.greendao

import android.app.Application

/**
 * Holds the app's one greenDAO session on the "CityCommunity-db" database. init must run first
 * (BaseApplication.onCreate).
 */
class DaoManager private constructor(private val application: Application) {

    val daoMaster: DaoMaster
    val daoSession: DaoSession

    init {
        val helper = DaoMaster.DevOpenHelper(application, DB_NAME, null)
        daoMaster = DaoMaster(helper.writableDb)
        daoSession = daoMaster.newSession()
    }

    companion object {
        const val DB_NAME = "CityCommunity-db"

        @Volatile
        private var instance: DaoManager? = null

        @JvmStatic
        fun init(application: Application) {
            synchronized(DaoManager::class.java) {
                // A new Application (a restarted process) opens its own database.
                if (instance?.application !== application) instance = DaoManager(application)
            }
        }

        @JvmStatic
        fun getInstance(): DaoManager = instance
                ?: throw IllegalStateException("DaoManager.init(application) was not called")
    }
}
