// Stand-in for Firebase Cloud Messaging's messaging service (Google's push service, which cannot be
// had here): only the members the app calls. The host delivers a message by building a
// RemoteMessage and calling onMessageReceived, and a new token through onNewToken.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** A plain Android Service the app's manifest registers. */
open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}

/** A pushed data message: its key/value pairs and the time it was sent, in milliseconds. */
class RemoteMessage(val data: Map<String, String>, val sentTime: Long)
