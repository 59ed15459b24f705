/*
 * Checks that the manifest registers PocketSalsaMessagingService for messaging events, and what
 * the service logs under FCMService for a message body and for a token.
 */
package com.evtatix.pocketsalsa

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {

    @Test
    fun registeredServiceLogsMessageBodyAndNotTheToken() {
        phone()
        val app = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // resolveService finds the service declared for this action in the app's package; the !!
        // fails the test when none is declared.
        val registered = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        assertEquals(PocketSalsaMessagingService::class.java.name, registered)

        Robolectric.buildService(PocketSalsaMessagingService::class.java, Intent(event).putExtra("notification_body", "New video out")).create().startCommand(0, 1)
        // Start ids 1 and 2 mark two separate commands; the token one must log only a fixed line
        // and never the token text.
        Robolectric.buildService(PocketSalsaMessagingService::class.java, Intent(event).putExtra("token", "secret-token")).create().startCommand(0, 2)

        assertEquals("Notification Message Body: New video out\nRefreshed token received", logged("FCMService"))
    }
}
