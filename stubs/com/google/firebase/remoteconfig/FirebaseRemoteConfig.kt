// Stand-in for Firebase Remote Config, which no registry here serves in the form this app calls.
// Defaults come from the app's XML; there is no configuration server, so a fetch brings nothing new.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private val fetched = HashMap<String, String>()
    private val activated = HashMap<String, String>()

    /**
     * Reads <defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>.
     */
    fun setDefaults(xmlResId: Int) {
        val parser = ActivityThread.currentApplication().resources.getXml(xmlResId)
        var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.eventType != XmlPullParser.START_TAG) continue
            when (parser.name) {
                "key" -> key = parser.nextText()
                "value" -> defaults[key] = parser.nextText()
            }
        }
        parser.close()
    }

    fun getString(key: String): String {
        return activated[key] ?: defaults[key] ?: ""
    }

    fun getDouble(key: String): Double {
        return getString(key).toDoubleOrNull() ?: 0.0
    }

    /**
     * Only a case-insensitive "true" gives true in this stub, unlike Remote Config, which also
     * reads values such as "1", "yes" and "on" as true.
     */
    fun getBoolean(key: String): Boolean {
        return getString(key).toBoolean()
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> {
        Log.i(TAG, "fetch: no configuration server, nothing new fetched")
        return Tasks.forResult(null)
    }

    fun activateFetched(): Boolean {
        Log.i(TAG, "activateFetched: ${fetched.size} values")
        // Nothing fills fetched in this stub, so this always returns false.
        if (fetched.isEmpty()) return false
        activated.putAll(fetched)
        fetched.clear()
        return true
    }

    companion object {
        private const val TAG = "FirebaseRemoteConfig"
        private val instance = FirebaseRemoteConfig()

        fun getInstance(): FirebaseRemoteConfig {
            return instance
        }
    }
}
