// Stand-in for Firebase Cloud Messaging's instance id (Google's push service, which cannot be had
// here): only the members the app calls. The push token is absent until the host sets one.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder

class FirebaseInstanceId private constructor() {

    /** This device's push token; null until the host hands one in. */
    var token: String? = null

    companion object {
        private val INSTANCE = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }
}

/** A plain Android Service the app's manifest registers; the host calls onTokenRefresh. */
open class FirebaseInstanceIdService : Service() {

    open fun onTokenRefresh() {}

    override fun onBind(intent: Intent?): IBinder? = null
}
