package com.evtatix.pocketsalsa.adapters

import android.support.v7.widget.RecyclerView
import android.view.View

import com.evtatix.pocketsalsa.models.YouTubeVideo

/**
 * Forwards cell taps to the delegate. A null delegate drops them.
 */
class YouTubeVideoViewHolder(val view: View, var video: YouTubeVideo? = null, var delegate: Delegate? = null): RecyclerView.ViewHolder(view)  {

    init {
        view.setOnClickListener {
            delegate?.rowViewTapped(this)
        }
    }

    interface Delegate {
        fun rowViewTapped(holder: YouTubeVideoViewHolder)
    }
}
