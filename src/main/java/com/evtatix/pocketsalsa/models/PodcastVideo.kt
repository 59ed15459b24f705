/*
 * Holds one podcast episode's metadata and builds its poster image URL, remote video URL and local
 * cache path. It uses the same prefix and suffix scheme from remote config as the lesson videos,
 * but with podcast-specific prefixes.
 */
package com.evtatix.pocketsalsa.models

import android.content.Context
import java.io.File
import java.util.Date

data class PodcastVideo (
    val id: Int,
    val season: Int,
    val file: String,
    val title: String,
    val slug: String,
    val youtube: String,
    val published: Date,
    val difficulty: Difficulty
) {
    val posterImageUrl : String
        get() {
            return AppConfig.getPodcastImagePrefixUrl() + file + AppConfig.getPodcastImageSuffix()
        }

    /**
     * The video suffix is shared with lesson videos, so only the prefix differs between the two
     * kinds.
     */
    val contentUrl : String
        get() {
            return AppConfig.getPodcastVideoUrlPrefix() + fileName
        }


    val fileName : String
        get() {
            return file + AppConfig.getVideoFileSuffix()
        }

    /**
     * Uses the same cache naming as lesson videos, so a podcast and a lesson with the same file
     * stem map to the same path.
     */
    fun localFile(inContext : Context) : File {
        val cacheDir = inContext.cacheDir
        return File(cacheDir, this.fileName)
    }
}
