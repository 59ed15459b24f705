/*
 * Gathers app-wide settings in a companion object: asset file names, a mutable interstitial-ad
 * flag and getters that read values from the shared Firebase Remote Config instance. setup should
 * run first, because it installs the defaults from the app_defaults XML behind every getter and
 * stores the analytics handle. updateRemoteConfiguration then fetches newer values in the
 * background. Getters called before that fetch is activated return the defaults or values
 * activated earlier. The URL prefix getters add a trailing slash when it is missing, so the video
 * models can append file names directly.
 */
package com.evtatix.pocketsalsa.models

import android.app.Activity
import android.os.Environment
import com.evtatix.pocketsalsa.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

open class AppConfig {
    companion object {
        const val GOOGLE_DEVELOPER_KEY = "YOUR_GOOGLE_DEVELOPER_KEY"
        const val POCKET_SALSA_PACKAGE_NAME = "com.evtatix.pocketsalsa"

        const val ASSET_JSON_PODCAST = "podcast.json"
        const val ASSET_JSON_YOUTUBE = "youtube.json"
        const val ASSET_JSON_LIBRARY = "library.json"
        const val ASSET_JSON_TRACKS = "tracks.json"

        /**
         * Starts false and is mutable; nothing in this object changes it.
         */
        var shouldShowInterstitialAd = false

        /**
         * Stays null until setup runs, so getAnalytics returns null before that.
         */
        private var firebaseAnalytics : FirebaseAnalytics? = null


        /**
         * Each access goes back to the singleton instead of caching it, so getters always read the
         * values activated most recently.
         */
        val config: FirebaseRemoteConfig
            get() {
                return FirebaseRemoteConfig.getInstance()
            }

        fun setup(activity : Activity) {
            FirebaseRemoteConfig.getInstance().setDefaults(R.xml.app_defaults)
            AppConfig.firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        }

        fun getAnalytics(): FirebaseAnalytics? {
            return firebaseAnalytics
        }

        /**
         * The fetch runs asynchronously with a one-hour cache expiration, so a repeat call within
         * that hour may be served from the cache. New values reach the getters only after
         * activateFetched succeeds. Because the listener is bound to the activity, it is removed
         * if that activity stops first.
         */
        fun updateRemoteConfiguration(activity : Activity) {

            val remoteConfig = FirebaseRemoteConfig.getInstance()

            var cacheExpiration: Long = 3600 // 1 hour in seconds

            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(activity, object: OnCompleteListener<Void> {
                override fun onComplete(task: Task<Void>) {
                    if (task.isSuccessful) {
                        println("Remote Configuration fetch success!")
                        remoteConfig.activateFetched()
                    } else {
                        println("Remote Configuration Fetch failed")
                    }
                }
            })
        }

        /**
         * Only MEDIA_MOUNTED counts as writable, so a read-only mount returns false here.
         */
        fun isExternalStorageWritable() : Boolean {
            // Checks if external storage is available for read and write
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                return true
            }
            return false
        }

        fun isExternalStorageReadable() : Boolean {
            val state = Environment.getExternalStorageState()

            // Unlike the writable check, a read-only mount also counts as readable.
            return setOf<String>(Environment.MEDIA_MOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY).contains(state)
        }

        fun isPaidVersion() : Boolean {
            return true
        }

        fun isBasicVersion() : Boolean {
            return false
        }

        fun getMaxPodcastVideoCount() : Int {
            // The remote value is stored as a number and converted with toInt, which truncates:
            // 5.9 becomes 5.
            return config.getDouble("basic_max_podcast_videos").toInt()
        }

        fun getVideoFileSuffix(): String {
            return config.getString("video_file_suffix")
        }

        fun getApiJsonLibraryUrl() : String {
            return config.getString("api_json_library")
        }

        fun getApiJsonPodcastUrl(): String {
            return config.getString("api_json_podcast")
        }

        fun getApiJsonYouTubeUrl(): String {
            return config.getString("api_json_youtube")
        }

        fun getPocketVideoUrlPrefix(): String {

            val urlPrefix = config.getString("pocket_video_url_prefix")

            return if (urlPrefix.endsWith("/")) {
                urlPrefix
            } else {
                "$urlPrefix/"
            }
        }

        /**
         * Uses the same trailing-slash rule as getPocketVideoUrlPrefix, as do the two image prefix
         * getters below.
         */
        fun getPodcastVideoUrlPrefix() : String {

            val urlPrefix = config.getString("podcast_video_url_prefix")

            return if (urlPrefix.endsWith("/")) {
                urlPrefix
            } else {
                "$urlPrefix/"
            }
        }

        fun getPocketVideoImagePrefixUrl() : String {

            val urlPrefix = config.getString("pocket_video_image_url_prefix")

            return if (urlPrefix.endsWith("/")) {
                urlPrefix
            } else {
                "$urlPrefix/"
            }
        }

        fun getPodcastImagePrefixUrl() : String {

            val urlPrefix = config.getString("podcast_image_url_prefix")

            return if (urlPrefix.endsWith("/")) {
                urlPrefix
            } else {
                "$urlPrefix/"
            }
        }

        /**
         * Suffixes are returned exactly as configured, with no normalization, because callers
         * append them straight after the file stem.
         */
        fun getPodcastImageSuffix() : String {

            return config.getString("podcast_image_suffix")
        }

        fun getPocketVideoImageSuffix() : String {

            return config.getString("pocket_video_image_suffix")
        }

        fun getAdMobAppId() : String {
            return "YOUR_ADMOB_APP_ID"
        }

        fun getAdMobBannerAdUnitDefault() : String {
            return config.getString("ad_unit_banner_android_default")
        }

        fun getAdMobInterstitialAdUnitDefault() : String {
            return config.getString("ad_unit_interstitial_android_default")
        }

        fun getAdMobIgnoreTestDevices() : Boolean {

            return config.getBoolean("admob_ignore_test_devices")
        }
    }
}
