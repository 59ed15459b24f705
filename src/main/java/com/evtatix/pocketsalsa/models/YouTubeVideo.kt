/*
 * Holds a video's id and title and rebuilds its thumbnail and watch URLs from the id on each read.
 */
package com.evtatix.pocketsalsa.models

data class YouTubeVideo (
    val id: String,
    val title: String
) {
    val thumbImageUrl : String
        get() {
            return "https://img.youtube.com/vi/$id/mqdefault.jpg"
        }

    val watchUrl : String
        get() {
            return "https://www.youtube.com/watch?v=$id"
        }
}
