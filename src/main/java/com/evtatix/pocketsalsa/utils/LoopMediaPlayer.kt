package com.evtatix.pocketsalsa.utils

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays one raw sound over and over, from create until stop.
 */
class LoopMediaPlayer private constructor(private val mediaPlayer: MediaPlayer) {

    val isPlaying: Boolean
        get() { return mediaPlayer.isPlaying }

    fun start() {
        mediaPlayer.start()
    }

    fun pause() {
        mediaPlayer.pause()
    }

    fun stop() {
        mediaPlayer.stop()
    }

    fun release() {
        mediaPlayer.release()
    }

    companion object {

        /**
         * Returns a player already playing the raw resource in a loop, or null when it can't be played.
         */
        fun create(context: Context, rawResId: Int): LoopMediaPlayer? {
            val mediaPlayer = MediaPlayer.create(context, rawResId) ?: return null
            mediaPlayer.isLooping = true
            mediaPlayer.start()
            return LoopMediaPlayer(mediaPlayer)
        }
    }
}
