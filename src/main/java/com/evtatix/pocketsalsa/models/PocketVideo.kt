/*
 * Describes one lesson video and derives its remote video URL, thumbnail URL and cache file name
 * from the file stem plus prefixes and suffixes from remote config. locked is simply the inverse
 * of free.
 */
package com.evtatix.pocketsalsa.models

import android.content.Context
import java.io.File

data class PocketVideo (
    val position: Int,
    val file: String,
    val title: String,
    val difficulty: Difficulty,
    val free: Boolean = false
) {
    val locked : Boolean
        get() { return !this.free }

    val contentUrl : String
        get() {
            return AppConfig.getPocketVideoUrlPrefix() + fileName
        }

    val fileName : String
        get() {
            return file + AppConfig.getVideoFileSuffix()
        }

    val thumbImageUrl : String
        get() {
            return AppConfig.getPocketVideoImagePrefixUrl() + file + AppConfig.getPocketVideoImageSuffix()
        }

    /**
     * Only builds a path in the cache directory; the file is neither created nor checked for
     * existence.
     */
    fun localFile(inContext : Context) : File {
        val cacheDir = inContext.cacheDir
        return File(cacheDir, this.fileName)
    }
}
