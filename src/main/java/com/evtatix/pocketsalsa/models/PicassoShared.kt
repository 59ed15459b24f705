/*
 * Keeps one app-wide Picasso instance whose OkHttp downloader caches images in the app cache
 * directory with no size limit. setup builds it once, and get falls back to Picasso's default
 * global instance if setup has not run yet.
 */
package com.evtatix.pocketsalsa.models

import android.support.v4.app.FragmentActivity
import com.squareup.picasso.OkHttp3Downloader
import com.squareup.picasso.Picasso

class PicassoShared {

    companion object {

        var picasso : Picasso? = null

        fun setup(activity : FragmentActivity) {

            // Repeat calls keep the first instance.
            if (picasso != null) { return }

            val builder = Picasso.Builder(activity.applicationContext)
            builder.downloader(OkHttp3Downloader(activity.getCacheDir(), Long.MAX_VALUE))

            this.picasso = builder.build()
        }

        fun get() : Picasso {

            val sharedPicasso = this.picasso

            if (sharedPicasso == null) {
                println("Picasso NOT initialized!")
                return Picasso.get()
            }

            return sharedPicasso
        }
    }
}
