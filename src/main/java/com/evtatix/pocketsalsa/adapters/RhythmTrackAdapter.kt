/*
 * Binds a list of rhythm tracks to rows and keeps at most one LoopMediaPlayer, for the row at
 * indexOfPlayingTrack. The adapter is every row's delegate. A tap releases any current player and
 * then stops if the same row was tapped. Otherwise it shows an upgrade dialog for a locked track
 * in the basic version, or creates a player for the tapped track. After tapped changes the index,
 * notifyItemChanged makes onBindViewHolder restyle the old and new rows from that shared index.
 */
package com.evtatix.pocketsalsa.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.RhythmTrack
import com.evtatix.pocketsalsa.utils.LoopMediaPlayer
import com.google.firebase.analytics.FirebaseAnalytics

class RhythmTrackAdapter(val activity: FragmentActivity, var tracks: List<RhythmTrack> = emptyList()): RecyclerView.Adapter<RhythmTrackViewHolder>(), RhythmTrackViewHolder.Delegate {

    /**
     * This player is replaced in tapped, and it is stopped and released there first whenever a
     * track was playing.
     */
    var currentMediaPlayer: LoopMediaPlayer? = null
    /**
     * Adapter position of the playing row, or -1 when none is playing.
     */
    var indexOfPlayingTrack: Int = -1

    override fun getItemCount(): Int {
        return tracks.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RhythmTrackViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.rhythm_track_row, parent, false)
        return RhythmTrackViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RhythmTrackViewHolder, position: Int) {
        val track = tracks[position]

        // For an image named "conga" this builds "@drawable/conga". If no drawable matches,
        // getIdentifier returns 0 and getDrawable throws, so the catch shows the placeholder.
        val imageName = "@drawable/${track.image}"
        val view = holder.view
        try {
            val imageResource = activity.resources.getIdentifier(imageName, null, activity.packageName)
            val res = ContextCompat.getDrawable(activity, imageResource)
            view.findViewById<ImageView>(R.id.imageView_track_image).setImageDrawable(res)
        } catch (e: Exception) {
            val placeholder = ContextCompat.getDrawable(activity, R.drawable.podcast_placeholder)
            view.findViewById<ImageView>(R.id.imageView_track_image).setImageDrawable(placeholder)
        } catch (e: Error) {

        }

        holder.title = track.title
        holder.track = track
        holder.delegate = this

        // Both branches set the same four properties, so a recycled row never keeps another row's
        // highlight.
        if (indexOfPlayingTrack == holder.adapterPosition) {
            view.findViewById<View>(R.id.fadingGradientView).setBackgroundColor(Color.WHITE)
            view.findViewById<TextView>(R.id.textView_track_title).setTextColor(Color.BLACK)
            view.findViewById<View>(R.id.fadingGradientView).alpha = 0.6f
            view.findViewById<ImageView>(R.id.imageView_playingIcon).visibility = View.VISIBLE
        } else {
            view.findViewById<View>(R.id.fadingGradientView).setBackgroundResource(R.drawable.fading_gradient)
            view.findViewById<TextView>(R.id.textView_track_title).setTextColor(Color.WHITE)
            view.findViewById<View>(R.id.fadingGradientView).alpha = 0.8f
            view.findViewById<ImageView>(R.id.imageView_playingIcon).visibility = View.INVISIBLE
        }

        // The lock icon is hidden first. For locked tracks in the basic version, this block then
        // overrides the gradient colour and alpha set above, even on the playing row.
        view.findViewById<ImageView>(R.id.lockIcon).visibility = View.INVISIBLE
        if (AppConfig.isBasicVersion() && track.locked) {
            view.findViewById<View>(R.id.fadingGradientView).alpha = 0.5f

            val color = ContextCompat.getColor(view.context, R.color.veryLightGray)
            view.findViewById<View>(R.id.fadingGradientView).setBackgroundColor(color)

            view.findViewById<ImageView>(R.id.lockIcon).visibility = View.VISIBLE
        }
    }

    /**
     * "Yes" opens the store page through the market: scheme. If no activity handles that, the
     * ActivityNotFoundException falls back to the web page. "No" only dismisses the dialog.
     */
    fun showLockedTrackDialog(holder: RhythmTrackViewHolder) {


        val context = holder.view.context
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Get this salsa rhythm track?")
        builder.setMessage("This rhythm track is only available in the full version of Pocket Salsa, would you like to download it now?")

        builder.setNegativeButton("No") { _, _->
        }

        builder.setPositiveButton("Yes") { _, _->

            try {
                val marketURL = "market://details?id=com.evtatix.pocketsalsa"
                val marketUri = Uri.parse(marketURL)
                var intent = Intent(Intent.ACTION_VIEW, marketUri)
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val url = "https://play.google.com/store/apps/details?id=com.evtatix.pocketsalsa"
                val uri = Uri.parse(url)
                var intent = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(intent)
            }
        }
        builder.show()
    }

    /**
     * Example: with row 2 playing, tapping row 2 stops the player, sets the index to -1, refreshes
     * row 2 and returns. Tapping row 5 instead also refreshes row 2, then starts row 5.
     */
    override fun tapped(holder: RhythmTrackViewHolder) {
        val lastIndex = indexOfPlayingTrack
        val context = holder.view.context
        if (lastIndex >= 0) {
            try {
                currentMediaPlayer?.stop()
                currentMediaPlayer?.release()
            } catch (e: Exception) {

            }
            // The index is reset before notifyItemChanged so the old row rebinds unhighlighted.
            indexOfPlayingTrack = -1
            notifyItemChanged(lastIndex)
            // Only a second tap on the playing row ends here. Any other row goes on to start its
            // own track.
            if (lastIndex == holder.adapterPosition) {
                currentMediaPlayer = null
                return
            }
        }


        // If the holder has no track, nothing happens beyond stopping the previous player.
        holder.track?.let {

            // A locked track gets the dialog and no player, which leaves indexOfPlayingTrack at
            // -1.
            if (AppConfig.isBasicVersion() && it.locked) {
                showLockedTrackDialog(holder)
                return
            }

            // The track's file names a raw resource. The application context is passed rather than
            // the activity.
            val resourceId = activity.resources.getIdentifier(it.file, "raw", activity.packageName)
            currentMediaPlayer = LoopMediaPlayer.create(activity.applicationContext, resourceId)
            indexOfPlayingTrack = holder.adapterPosition
            notifyItemChanged(holder.adapterPosition)

            // A SELECT_CONTENT event is logged only when a track starts, never when one stops.
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "RhythmTrack")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, it.title)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, it.file)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
    }


}
