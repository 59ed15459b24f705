/*
 * Receives Firebase Cloud Messaging callbacks and only logs them: the notification body when a
 * message carries one, and a note when a new token arrives, without logging or storing the token.
 */
package com.evtatix.pocketsalsa

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PocketSalsaMessagingService : FirebaseMessagingService() {

    val TAG: String = "FCMService"

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)

        println("Remote Notification Message received!")
        // Messages without a notification payload, or a null message, log nothing here.
        remoteMessage?.notification?.body?.let { Log.d(TAG, "Notification Message Body: " + it) }
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        token?.let {
            Log.d(TAG, "Refreshed token received")
        }
    }
}
