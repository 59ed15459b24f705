/*
 * Holds one rhythm track row and reports any tap on it to the delegate's tapped. Its title
 * property reads and writes the row's title TextView directly.
 */
package com.evtatix.pocketsalsa.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.models.RhythmTrack

class RhythmTrackViewHolder(val view: View, var track: RhythmTrack? = null, var delegate: Delegate? = null): RecyclerView.ViewHolder(view)  {

    init {
        // delegate is read at tap time, so the adapter can assign it while binding.
        view.setOnClickListener {
            delegate?.tapped(this)
        }
    }

    var title: String
        get() = view.findViewById<TextView>(R.id.textView_track_title).text.toString()
        set(value) {view.findViewById<TextView>(R.id.textView_track_title).text = value}

    interface Delegate {
        fun tapped(holder: RhythmTrackViewHolder)
    }
}
