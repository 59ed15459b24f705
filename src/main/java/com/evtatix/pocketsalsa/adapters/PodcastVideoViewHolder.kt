/*
 * Holds one podcast video row and forwards its taps to a delegate. A tap on the row calls
 * rowViewTapped, and a click on the download checkbox calls accessoryViewTapped with the box's
 * toggled state. Listeners are set once in init, and delegate is read at tap time.
 */
package com.evtatix.pocketsalsa.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.models.PodcastVideo

class PodcastVideoViewHolder(val view: View, var video: PodcastVideo? = null, var delegate: Delegate? = null): RecyclerView.ViewHolder(view)  {

    init {
        view.setOnClickListener {
            delegate?.rowViewTapped(this)
        }
        view.findViewById<CheckBox>(R.id.checkBox_download_state).setOnClickListener {
            // The checkbox is looked up again inside the listener rather than captured when init
            // runs.
            val checkbox = view.findViewById<CheckBox>(R.id.checkBox_download_state)
            delegate?.accessoryViewTapped(checkbox.isChecked, this)
        }
    }

    interface Delegate {
        fun rowViewTapped(holder: PodcastVideoViewHolder)
        fun accessoryViewTapped(checked: Boolean, holder: PodcastVideoViewHolder)
    }
}
