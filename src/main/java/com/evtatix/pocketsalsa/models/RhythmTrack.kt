package com.evtatix.pocketsalsa.models

/**
 * file names a sound in res/raw and image a drawable.
 */
data class RhythmTrack (
    val title: String,
    val file: String,
    val image: String,
    val locked: Boolean = false
)
