/*
 * Holds one video row's view and forwards its taps to a delegate. A tap on the row calls
 * rowViewTapped. A click on the download-state checkbox calls accessoryViewTapped with the box's
 * state after the click has toggled it. Both listeners are set once in init and read delegate when
 * the tap happens, so video and delegate can be replaced on rebinding.
 */
package com.evtatix.pocketsalsa.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.models.PocketVideo

class PocketVideoViewHolder(val view: View, var video: PocketVideo? = null, var delegate: Delegate? = null): RecyclerView.ViewHolder(view)  {

    init {
        view.findViewById<ImageView>(R.id.imageView_library_thumb).elevation = 5f
        view.findViewById<ImageView>(R.id.imageView_library_thumb).translationZ = 3f
        view.setOnClickListener {
            // With no delegate assigned, the tap does nothing.
            delegate?.rowViewTapped(this)
        }
        view.findViewById<CheckBox>(R.id.checkBox_download_state).setOnClickListener {
            val checkbox = view.findViewById<CheckBox>(R.id.checkBox_download_state)
            delegate?.accessoryViewTapped(checkbox.isChecked, this)
        }
    }

    interface Delegate {
        fun rowViewTapped(holder: PocketVideoViewHolder)
        fun accessoryViewTapped(checked: Boolean, holder: PocketVideoViewHolder)
    }
}
