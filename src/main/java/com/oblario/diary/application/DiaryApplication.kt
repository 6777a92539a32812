/*
 * Opens the diary database when the process starts and hands each return to the foreground on to
 * at most one registered listener.
 */
package com.oblario.diary.application

import androidx.multidex.MultiDexApplication
import com.oblario.diary.database.DiaryRepository
import app.util.AppForegroundTracker

class DiaryApplication : MultiDexApplication() {
    /**
     * Set or cleared through setReturnListener; a new value replaces the old one.
     */
    private var returnListener: ReturnListener? = null
    override fun onCreate() {
        super.onCreate()
        DiaryRepository.initDatabase(applicationContext)
        AppForegroundTracker.getInstance(this).addListener(lockEventListener)
    }

    fun setReturnListener(returnListener: ReturnListener?) {
        this.returnListener = returnListener
    }

    private val lockEventListener = object : AppForegroundTracker.ForegroundListener {
        override fun onBecameForeground() {
            returnListener?.onReturnToForeground()
        }

        // Going to the background needs no action here.
        override fun onBecameBackground() {
        }
    }

    interface ReturnListener {
        fun onReturnToForeground()
    }
}
