/*
 * Shows a list of podcast videos in a RecyclerView, where each row has a poster, a download
 * checkbox, a progress overlay and, in the basic version, a lock on rows past a count limit.
 * updateDatasource fetches the video list as JSON and swaps it in on the main thread.
 * onBindViewHolder redraws each row from the current list, the file on disk and the
 * downloadProgress map. Taps come back through the holder's delegate: the checkbox starts a
 * download or asks to delete it, and the row plays the local file or the remote URL. Downloads
 * write their progress into downloadProgress on the UI thread and re-bind their row, so every bind
 * reads that map and the file's existence.
 */
package com.evtatix.pocketsalsa.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.VideoPlayerActivity
import com.evtatix.pocketsalsa.extensions.isNetworkAvailable
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.PicassoShared
import com.evtatix.pocketsalsa.models.PodcastVideo
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.result.Result
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import java.io.IOException

import kotlin.math.roundToInt

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The activity supplies resources, the package name, the UI thread and startActivity. The videos
 * list starts empty until updateDatasource replaces it.
 */
class PodcastAdapter(val activity: FragmentActivity, var videos: List<PodcastVideo> = emptyList()) : RecyclerView.Adapter<PodcastVideoViewHolder>(), PodcastVideoViewHolder.Delegate {

    override fun getItemCount(): Int {
        return videos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastVideoViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.podcast_row, parent, false)

        return PodcastVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PodcastVideoViewHolder, position: Int) {
        val video = videos[position]
        val context = holder.view.context

        //Setup text and delegate
        holder.view.findViewById<TextView>(R.id.textView_podcast_title).text = video.title
        // Storing the video and making this adapter the delegate lets the holder report taps to
        // accessoryViewTapped and rowViewTapped with the row's own video.
        holder.video = video
        holder.delegate = this
        try {
            //First try a bundled poster drawable named after the video file
            val posterResource = activity.resources.getIdentifier("@drawable/podcast_" + video.file, null, activity.packageName)
            holder.view.findViewById<ImageView>(R.id.imageView_podcast_poster).setImageDrawable(ContextCompat.getDrawable(activity, posterResource))
        }
        //Something as simple as a resource not matching can throw an exception
        catch (e: Throwable) {
            PicassoShared.get().load(video.posterImageUrl).placeholder(R.drawable.podcast_placeholder).fit().centerCrop().into(holder.view.findViewById<ImageView>(R.id.imageView_podcast_poster))
        }

        //Configure the UI based on the state of the file & download progress
        val file = video.localFile(context)
        // The checkbox is ticked exactly when the downloaded file is on disk.
        holder.view.findViewById<CheckBox>(R.id.checkBox_download_state).isChecked = file.exists()
        // A URL with no entry counts as 0, so a row that was never downloaded shows the checkbox
        // and hides the bar. Any value from 1 to 100 shows the overlay and the bar instead.
        val progress = downloadProgress[video.contentUrl] ?: 0
        holder.view.findViewById<ProgressBar>(R.id.downloadProgressBar).progress = progress
        if (progress > 0) {
            holder.view.findViewById<View>(R.id.downloadOverlayView).visibility = View.VISIBLE
            holder.view.findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.VISIBLE
            holder.view.findViewById<CheckBox>(R.id.checkBox_download_state).visibility = View.INVISIBLE
        } else {
            holder.view.findViewById<View>(R.id.downloadOverlayView).visibility = View.INVISIBLE
            holder.view.findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.INVISIBLE
            holder.view.findViewById<CheckBox>(R.id.checkBox_download_state).visibility = View.VISIBLE
        }

        //Show the lock for videos beyond the basic version's limit
        holder.view.findViewById<ImageView>(R.id.lockIcon).visibility = View.INVISIBLE
        // This runs after the progress branch so a locked row overrides it. The lock icon is first
        // reset to invisible because a recycled holder keeps the visibility from its previous row.
        if (AppConfig.isBasicVersion() && holder.adapterPosition > AppConfig.getMaxPodcastVideoCount()) {
            holder.view.findViewById<ImageView>(R.id.lockIcon).visibility = View.VISIBLE
            holder.view.findViewById<View>(R.id.downloadOverlayView).visibility = View.VISIBLE
            holder.view.findViewById<CheckBox>(R.id.checkBox_download_state).visibility = View.INVISIBLE
        }
    }

    /**
     * Fetches the podcast list asynchronously with OkHttp. Nothing is returned; the new list
     * arrives later through notifyDataSetChanged.
     */
    fun updateDatasource() {
        val url = AppConfig.getApiJsonPodcastUrl()
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object: Callback {
            // OkHttp calls this on a background thread, which is why every change to videos and
            // every notification is posted to the UI thread.
            override fun onResponse(call: Call?, response: Response?) {
                // string() reads the whole body into memory. A missing response or body skips
                // parsing and keeps the old list.
                val body = response?.body()?.string()
                if (body != null) {
                    val gson = GsonBuilder().create()
                    // A body that is not a video array keeps the current list.
                    val items = try { gson.fromJson(body, Array<PodcastVideo>::class.java) } catch (e: JsonParseException) { null }
                    // Replaced on the main thread with its notification, so no layout pass meets an
                    // unannounced list.
                    if (items != null) activity.runOnUiThread { this@PodcastAdapter.videos = items.toList(); this@PodcastAdapter.notifyDataSetChanged() }
                }
                response?.body()?.close()
                activity.runOnUiThread { this@PodcastAdapter.notifyDataSetChanged() }
            }
            // On failure the list stays as it was and no row is notified.
            override fun onFailure(call: Call?, e: IOException?) { println("Failed to get contents of data") }
        })
    }

    override fun accessoryViewTapped(checked: Boolean, holder: PodcastVideoViewHolder) {
        val context = holder.view.context
        // Each early return re-binds the row, so the checkbox the user just toggled falls back to
        // what file.exists() says.
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(context, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
            this.notifyItemChanged(holder.adapterPosition)
            return
        }
        if (!AppConfig.isExternalStorageWritable() || !AppConfig.isExternalStorageReadable()) {
            Toast.makeText(context, R.string.err_storage_access, Toast.LENGTH_LONG).show()
            notifyItemChanged(holder.adapterPosition)
            return
        }
        val video = holder.video
        val position = holder.adapterPosition
        if (video == null) {
            println("There was an issue with this video")
            return
        }
        val file = video.localFile(context)
        val url = video.contentUrl
        // Both views are hidden right away to give feedback before the next bind. The download's
        // first notify, or the dismiss listener in deleteVideo, redraws them.
        holder.view.findViewById<View>(R.id.downloadOverlayView).visibility = View.INVISIBLE
        holder.view.findViewById<CheckBox>(R.id.checkBox_download_state).visibility = View.INVISIBLE
        // An existing file means the tap is a delete request, which a dialog confirms. Otherwise
        // the tap starts a download.
        if (file.exists()) {
            deleteVideo(video, holder)
        } else {
            //Start download
            downloadProgress[url] = 1
            notifyItemChanged(position)
            print("Downloading $url --> ${file.absolutePath}")

            Toast.makeText(context, context.getString(R.string.msg_downloading_video) + ": " + video.title, Toast.LENGTH_SHORT).show()
            // Fuel writes straight into the file from localFile, so a partly written file exists
            // during the download. All notifications target the position captured at tap time.
            Fuel.download(video.contentUrl)
                    .destination { _, _ -> file }
                    .progress { readBytes, totalBytes ->
                        val progress = Math.max(1, Math.ceil(((readBytes.toFloat() / totalBytes.toFloat()) * 100).toDouble()).toFloat().roundToInt())
                        // Recorded and shown on the UI thread, which reads the map when it binds.
                        activity.runOnUiThread { downloadProgress[video.contentUrl] = progress; notifyItemChanged(position) }
                    }
                    .response { _, _, result ->
                        when (result) {
                            is Result.Failure -> {
                                println("Failed" + result.getException().localizedMessage)
                                // Removing the partial file on failure keeps file.exists() from
                                // marking an incomplete download as downloaded.
                                file.delete()
                            }
                            is Result.Success -> println("Successfully downloaded: ${file.absolutePath}")
                        }
                        // Resetting to 0 on either outcome hides the bar. The next bind ticks the
                        // checkbox only if the file survived.
                        activity.runOnUiThread {
                            downloadProgress[video.contentUrl] = 0
                            notifyItemChanged(position)
                        }
                    }

            //Track analytics event
            val bundle = Bundle()
            // This event is logged when a download starts, not when it finishes.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PodcastVideo")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.id.toString())
            FirebaseAnalytics.getInstance(context).logEvent("PodcastDownload", bundle)
        }
    }

    override fun rowViewTapped(holder: PodcastVideoViewHolder) {
        val video = holder.video
        val context = holder.view.context
        // This is the same lock rule as in onBindViewHolder. It is checked before the network, so
        // a locked row offers the full version even when offline.
        if (AppConfig.isBasicVersion() && holder.adapterPosition > AppConfig.getMaxPodcastVideoCount()) {
            showLockedPodcastDialog(holder)
            return
        }
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(context, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
            return
        }
        if (video != null) {
            // Progress above 0 marks a download in flight. accessoryViewTapped sets it, and it is
            // cleared to 0 when the download ends.
            if (downloadProgress[video.contentUrl] ?: 0 > 0) {
                //No playback while this video is still downloading
                Toast.makeText(context, R.string.err_download_in_progress, Toast.LENGTH_SHORT).show()
                return
            }
            val intent = Intent(context, VideoPlayerActivity::class.java)
            intent.putExtra(VideoPlayerActivity.VIDEO_CONTENT_TYPE, "podcast")
            val file = video.localFile(context)
            val bundle = Bundle()
            // A finished download is preferred so playback works offline. Otherwise the player
            // streams contentUrl.
            if (file.exists()) {
                intent.putExtra(VideoPlayerActivity.VIDEO_URL_KEY, file.absolutePath)
                intent.putExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, false)
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "local")
            } else {
                intent.putExtra(VideoPlayerActivity.VIDEO_URL_KEY, video.contentUrl)
                intent.putExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, true)
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "remote")
            }
            //Track analytics event
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PodcastVideo")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.id.toString())
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
            //Show interstitial for free-version
            if (AppConfig.isBasicVersion()) {
                // The flag is set before the player starts. This adapter only sets it and never
                // clears it.
                AppConfig.shouldShowInterstitialAd = true
            }
            context.startActivity(intent)
        }

    }

    //Locked podcast video
    fun showLockedPodcastDialog(holder: PodcastVideoViewHolder) {
        val context = holder.view.context
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Watch this salsa video?")
        dialogBuilder.setMessage("This video is available in the full version of Pocket Salsa, would you like to download it now?")
        dialogBuilder.setNegativeButton("No") { _, _ -> }
        dialogBuilder.setPositiveButton("Yes") { _, _ ->
            try {
                // The market scheme opens the store app. When no app handles it, the
                // ActivityNotFoundException handler opens the same package on the web store page
                // instead.
                val uri = Uri.parse("market://details?id=" + AppConfig.POCKET_SALSA_PACKAGE_NAME)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + AppConfig.POCKET_SALSA_PACKAGE_NAME)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                activity.startActivity(goToMarket)
            }
        }
        dialogBuilder.show()
    }

    // Download progress in percent, keyed by content URL
    val downloadProgress: MutableMap<String, Int> = HashMap()

    // Ask before deleting the downloaded video
    private fun deleteVideo(video: PodcastVideo, holder: PodcastVideoViewHolder) {
        val title = video.title
        val context = holder.view.context
        val file = video.localFile(context)
        // The position is captured now, while the holder is bound, because the listeners run only
        // after the dialog closes.
        val position = holder.adapterPosition
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle("Delete '$title'?")
        dialogBuilder.setMessage("Deleting this video will make it unavailable for offline viewing.")
        dialogBuilder.setNegativeButton("No") { _, _ -> }
        // Answering Yes only deletes the file. The checkbox catches up on the dismiss re-bind.
        dialogBuilder.setPositiveButton("Yes") { _, _ ->
            file.delete()
            Toast.makeText(context, context.getString(R.string.msg_deleted_video) + ": " + video.title, Toast.LENGTH_SHORT).show()
        }
        // This runs after Yes, No or a back press. It re-binds the row so the checkbox and overlay
        // hidden in accessoryViewTapped reappear in the state that matches the file.
        dialogBuilder.setOnDismissListener{ notifyItemChanged(position) }
        dialogBuilder.show()
    }
}
