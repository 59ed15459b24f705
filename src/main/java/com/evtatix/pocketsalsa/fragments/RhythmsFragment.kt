/*
 * Lists RhythmTrack entries parsed from a JSON asset and ties the adapter's current player to the
 * fragment lifecycle. onCreateView builds a RhythmTrackAdapter once per fragment instance and
 * stores it in dataAdapter. onPause and onResume then read currentMediaPlayer and
 * indexOfPlayingTrack from that stored adapter. If no adapter was ever created, both lifecycle
 * methods do nothing.
 */
package com.evtatix.pocketsalsa.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.adapters.RhythmTrackAdapter
import com.evtatix.pocketsalsa.extensions.loadJsonAssetFile
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.RhythmTrack
import com.google.gson.GsonBuilder

class RhythmsFragment : Fragment() {

    var dataAdapter: RhythmTrackAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_rhythms, container, false)

        val activity = activity;
        // This local shadows the field, so the branch below tests the value read once here.
        // Storing the new adapter at the end therefore has to go through this.dataAdapter.
        val dataAdapter = this.dataAdapter;

        if (activity != null) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView_rhythms)
            recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)

            if (dataAdapter == null) {
                val jsonString = loadJsonAssetFile(AppConfig.ASSET_JSON_TRACKS);

                val gson = GsonBuilder().create();
                val tracks: Array<RhythmTrack> = gson.fromJson(jsonString, Array<RhythmTrack>::class.java)
                val list = tracks.toList()
                val adapter = RhythmTrackAdapter(activity, list)
                rootView.findViewById<RecyclerView>(R.id.recyclerView_rhythms).adapter = adapter
                this.dataAdapter = adapter;
            } else {
                rootView.findViewById<RecyclerView>(R.id.recyclerView_rhythms).adapter = dataAdapter
            }
        }
        return rootView
    }

    override fun onPause() {
        super.onPause()

        // Any exception from reading or pausing the player is caught and ignored, so onPause
        // finishes quietly after super.onPause().
        try {
            val currentPlayer = dataAdapter?.currentMediaPlayer
            if (currentPlayer != null && currentPlayer.isPlaying) {
                currentPlayer.pause()
            }
        } catch (e: Exception) {

        }
    }

    override fun onResume() {
        super.onResume()

        // Resume playback only if a track was selected before pausing
        try {
            val currentPlayer = dataAdapter?.currentMediaPlayer
            // -1 covers both a missing adapter and a null index, so either case fails the check
            // below just like an unselected track.
            val currentPlayPosition = dataAdapter?.indexOfPlayingTrack ?: -1
            if (currentPlayer != null && currentPlayPosition >= 0) {
                currentPlayer.start()
            }
        } catch (e: Exception) {

        }
    }
}
