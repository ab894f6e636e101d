/*
 * Acts as a pass-through launch screen: it logs whether it is the top activity of the app's first
 * task, starts MainActivity and finishes itself, logging the same check again on destroy.
 */
package com.welsatra.android

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

class WelcomeActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i("cchen", "WelcomeActivity startActivity ${isActivityTop(javaClass, this)}")
        startActivity(
            Intent().setClass(applicationContext, MainActivity::class.java)
        )
        // Finishing right after the start removes this screen from the back stack, so Back from
        // MainActivity does not return here.
        finish()
    }

    // Checks whether the given activity class is at the top of the app's first task.
    private fun isActivityTop(cls: Class<*>, context: Context): Boolean {
        val manager = context.getSystemService( ACTIVITY_SERVICE ) as ActivityManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val name = manager.appTasks[0]?.taskInfo?.topActivity?.className
            // The nullable equals yields false when any link in the chain is null, since the class
            // name is never null.
            name.equals(cls.name)
        } else
            false
    }

    override fun onDestroy() {
        Log.i("cchen", "WelcomeActivity onDestroy ${isActivityTop(javaClass, this)}")
        super.onDestroy()
    }
}
