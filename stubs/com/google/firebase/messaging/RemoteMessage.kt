// Stand-in for Firebase Cloud Messaging's message: its notification part is the
// "notification_body" extra of the intent that started the service.
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage(private val extras: Bundle) {

    class Notification(val body: String?)

    val notification: Notification?
        get() {
            val body = extras.getString("notification_body") ?: return null
            return Notification(body)
        }
}
