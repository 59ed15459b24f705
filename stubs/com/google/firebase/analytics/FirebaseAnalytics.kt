// Stand-in for Firebase Analytics, which no registry here serves for this support-library app:
// events are written to the log instead of being sent to an analytics server.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    object Param {
        const val ITEM_ID = "item_id"
        const val CONTENT_TYPE = "content_type"
        const val ITEM_NAME = "item_name"
        const val ITEM_VARIANT = "item_variant"
    }

    object Event {
        const val SELECT_CONTENT = "select_content"
    }

    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }
        Log.i(TAG, "$name {$values}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context): FirebaseAnalytics {
            return instance
        }
    }
}
