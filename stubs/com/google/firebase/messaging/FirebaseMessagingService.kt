// Stand-in for Firebase Cloud Messaging's service, which no registry here serves for this app:
// the intent that starts it carries the message, a "token" extra for a new token, else the
// message's extras (see RemoteMessage).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: Bundle()
        val token = extras.getString("token")
        if (token != null) {
            onNewToken(token)
        } else {
            onMessageReceived(RemoteMessage(extras))
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {
    }

    open fun onNewToken(token: String?) {
    }
}
