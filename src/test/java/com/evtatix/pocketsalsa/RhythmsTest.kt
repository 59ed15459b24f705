/*
 * A Robolectric test of the Rhythms tab's play, switch, pause and stop behavior. A create listener
 * collects every MediaPlayer in creation order, so the last one is the track that was just
 * started. The test taps rows, pauses and resumes the activity controller, and checks each
 * player's source, state and looping, and which row shows the playing icon.
 */
package com.evtatix.pocketsalsa

import android.media.MediaPlayer
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.evtatix.pocketsalsa.adapters.RhythmTrackAdapter
import com.evtatix.pocketsalsa.adapters.RhythmTrackViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class RhythmsTest {

    @Test
    fun tapPlaysLoopTapAgainStopsOtherRowSwitchesPauseAndResume() {
        phone()
        // The sounds are decoded by Robolectric's media player, which only needs to know each one's length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // Players are kept in creation order, so players.last() is always the one created by the
        // latest tap.
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // The activity is built here rather than through launchMain, so that the controller is
        // kept for pause and resume.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_rhythms
        idle()
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView_rhythms)
        val adapter = recycler.adapter as RhythmTrackAdapter
        fun row(i: Int) = recycler.holder(i) as RhythmTrackViewHolder
        // Returns the positions among the first three rows whose playing icon is visible.
        fun highlighted() = (0..2).filter { row(it).view.findViewById<ImageView>(R.id.imageView_playingIcon).visibility == View.VISIBLE }

        assertEquals(listOf("Clave", "Conga", "Cowbell"), (0..2).map { row(it).title })
        assertEquals(R.drawable.podcast_placeholder, shadowOf(row(0).view.findViewById<ImageView>(R.id.imageView_track_image).drawable).createdFromResId)

        row(0).view.performClick()
        idle()
        val clave = players.last()
        assertEquals(R.raw.clave, shadowOf(clave).sourceResId)
        assertTrue(clave.isPlaying && clave.isLooping)
        assertEquals(listOf(0), highlighted())

        row(1).view.performClick()
        idle()
        val conga = players.last()
        // Starting conga released the clave player, so its state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(clave).state)
        assertEquals(R.raw.conga, shadowOf(conga).sourceResId)
        assertTrue(conga.isPlaying)
        assertEquals(listOf(1), highlighted())

        // Pausing the activity pauses the current track, and resuming starts it again.
        controller.pause()
        assertFalse(conga.isPlaying)
        controller.resume()
        assertTrue(conga.isPlaying)

        // Tapping the playing row again releases its player, clears currentMediaPlayer and hides
        // every icon.
        row(1).view.performClick()
        idle()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(conga).state)
        assertNull(adapter.currentMediaPlayer)
        assertEquals(listOf<Int>(), highlighted())
    }
}
