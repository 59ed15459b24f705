/*
 * Feeds a RecyclerView of video rows and reacts to taps on them. Rows are bound from the videos
 * list and from downloadProgress, a map keyed by content URL where 0 or a missing key means idle
 * and a positive value means a download is running. Download callbacks write to that map on the
 * main thread and then call notifyItemChanged, so onBindViewHolder redraws the row.
 * updateDatasources swaps in a fresh list fetched as JSON. Taps arrive through the holder's
 * Delegate callbacks: the checkbox downloads or deletes the local file, and the row opens
 * VideoPlayerActivity with either the local path or the remote URL.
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
import com.evtatix.pocketsalsa.models.PocketVideo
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
 * Acts as its own holder delegate: each bind stores the row's item in holder.video and sets
 * holder.delegate to this adapter, and the tap handlers read the item back from the holder.
 */
class PocketVideosAdapter(
        var activity: FragmentActivity,
        var videos: List<PocketVideo> = listOf()
)
    : RecyclerView.Adapter<PocketVideoViewHolder>(), PocketVideoViewHolder.Delegate {

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * Progress per content URL, positive while a download runs and reset to 0 when it ends. Both
     * onBindViewHolder and rowViewTapped read it, and a missing key counts as idle.
     */
    val downloadProgress: MutableMap<String, Int> = hashMapOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PocketVideoViewHolder {
        // Inflated with attachToRoot false because the RecyclerView adds the row to the parent
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.pocket_video_row, parent, false)
        return PocketVideoViewHolder(view)
    }

    /**
     * Every visual property is reset before the conditional branches because holders are recycled.
     * Without the reset, a row that was dimmed or locked for an earlier item would keep that look.
     */
    override fun onBindViewHolder(holder: PocketVideoViewHolder, position: Int) {
        val video = videos[position]
        val view = holder.view
        val context = view.context
        val titleTextView = view.findViewById<TextView>(R.id.textView_library_title)
        titleTextView.text = video.title
        try {
            // The thumbnail is first looked up as a bundled drawable named after video.file. When
            // no such resource exists, getIdentifier returns 0 and getDrawable throws, so the
            // catch loads thumbImageUrl through the shared Picasso instance instead.
            val resourceName = "@drawable/" + video.file
            val res = activity.resources.getIdentifier(resourceName, null, activity.packageName)
            val drawable = ContextCompat.getDrawable(activity, res)
            val thumbImageView = view.findViewById<ImageView>(R.id.imageView_library_thumb)
            thumbImageView.setImageDrawable(drawable)
        } catch (throwable: Throwable) {
            val thumbImageView = view.findViewById<ImageView>(R.id.imageView_library_thumb)
            PicassoShared.get().load(video.thumbImageUrl).into(thumbImageView)
        }
        holder.video = video
        holder.delegate = this
        // The checkbox shows only whether the local file is on disk. A failed download deletes its
        // partial file, so it does not show as downloaded.
        val file = video.localFile(context)
        val isDownloaded = file.exists()
        val downloadCheckBox = view.findViewById<CheckBox>(R.id.checkBox_download_state)
        downloadCheckBox.isChecked = isDownloaded

        // Keyed by contentUrl, which is the same key the download callbacks write.
        val currentProgress = downloadProgress[video.contentUrl] ?: 0
        val progressBar = view.findViewById<ProgressBar>(R.id.downloadProgressBar)
        progressBar.progress = currentProgress

        val thumbImageView = view.findViewById<ImageView>(R.id.imageView_library_thumb)
        thumbImageView.alpha = 1f

        view.setBackgroundColor(Color.WHITE)
        val lockIcon = view.findViewById<ImageView>(R.id.lockIcon)
        lockIcon.visibility = View.INVISIBLE

        // Logic to adjust appearance based on download progress
        if (currentProgress > 0) {
            // While a download runs, the progress bar takes the checkbox's place, and the row is
            // greyed and its thumbnail half transparent.
            view.findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.VISIBLE
            downloadCheckBox.visibility = View.INVISIBLE
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.veryLightGray))
            thumbImageView.alpha = 0.5f
        } else {
            view.findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.INVISIBLE
            downloadCheckBox.visibility = View.VISIBLE
        }

        // Logic for locked videos in the basic version
        if (AppConfig.isBasicVersion()) {
            // In the basic version a non-free video is shown locked. Because this block runs last,
            // its lock icon and hidden progress bar and checkbox override the download styling
            // above.
            if (video.free) {
                lockIcon.visibility = View.INVISIBLE
            } else {
                lockIcon.visibility = View.VISIBLE
                progressBar.visibility = View.INVISIBLE
                downloadCheckBox.visibility = View.INVISIBLE
                thumbImageView.alpha = 0.5f
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.veryLightGray))
            }
        }
    }

    /**
     * Fetches the library JSON asynchronously with OkHttp. A blank configured URL means nothing is
     * fetched and the current list stays.
     */
    fun updateDatasources() {
        val url = AppConfig.getApiJsonLibraryUrl()
        if (url.isBlank()) {
            return
        }
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onResponse(call: Call?, response: Response?) {
                // The callback runs off the main thread. A null response or body skips parsing but
                // still reaches the close and the refresh below.
                val bodyText = response?.body()?.string()
                if (bodyText != null) {
                    val gson = GsonBuilder().create()


                    // A body that is not a video array keeps the current list.
                    val newVids = try { gson.fromJson(bodyText, Array<PocketVideo>::class.java)?.toList() } catch (e: JsonParseException) { null }

                    // Replaced on the main thread together with its notification, so no layout pass
                    // meets a list the RecyclerView was not told about.
                    if (newVids != null) activity.runOnUiThread { videos = newVids; notifyDataSetChanged() }
                }
                response?.body()?.close()
                // This refresh is posted even when parsing failed, so rows are rebound against the
                // list already held.
                activity.runOnUiThread {
                    notifyDataSetChanged()
                }
            }

            // A network failure only logs: videos keeps its previous contents and no refresh is
            // posted.
            override fun onFailure(call: Call?, e: IOException?) {
                println("Failed to get contents of data")
            }

        })
    }

    /**
     * Handles the download checkbox. The two early returns call notifyItemChanged so the rebind
     * resets the checkbox to match the file on disk, undoing the toggle the user just made.
     */
    override fun accessoryViewTapped(checked: Boolean, holder: PocketVideoViewHolder) {
        val context = holder.view.context
        // Check network connectivity
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(context, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
            notifyItemChanged(holder.adapterPosition)
            return
        }

        // Check external storage availability
        if (!AppConfig.isExternalStorageWritable() || !AppConfig.isExternalStorageReadable()) {
            Toast.makeText(context, R.string.err_storage_access, Toast.LENGTH_LONG).show()
            notifyItemChanged(holder.adapterPosition)
            return
        }

        // Get video and local file information
        val video = holder.video
        val adapterPosition = holder.adapterPosition
        // A holder that has not been bound carries no video, so there is nothing to download or
        // delete.
        if (video == null) {
            println("There was an issue with this video")
            return
        }
        val localFile = video.localFile(context)
        val localFileUrl = video.contentUrl

        // Hide the download state checkbox
        val downloadCheckboxState = holder.view.findViewById<CheckBox>(R.id.checkBox_download_state)
        // Hidden straight away. The row is rebound either after the delete dialog closes or once
        // progress is set, and that rebind restores the proper control.
        downloadCheckboxState.visibility = View.INVISIBLE

        // If the file exists, confirm and delete it
        if (localFile.exists()) {
            // An existing file means the tap asks to remove it. deleteVideo asks for confirmation
            // first and rebinds the row when its dialog closes, whatever the choice.
            deleteVideo(video, holder)
        } else {
            // Update UI and start download operation
            downloadProgress[localFileUrl] = 1
            notifyItemChanged(adapterPosition)
            print("Downloading " + localFileUrl + " --> " + localFile.getAbsolutePath())
            val downloadText = context.getString(R.string.msg_downloading_video)
            Toast.makeText(context, downloadText + ": " + video.title, Toast.LENGTH_SHORT).show()

            // Start downloading the file
            Fuel.download(video.contentUrl)
                    .destination { _, _ -> localFile }
                    .progress { readBytes, totalBytes ->
                        val progress = Math.ceil(((readBytes.toFloat() / totalBytes.toFloat()) * 100f).toDouble()).toFloat()
                        // Clamped to at least 1 so a started download never reads as idle (0),
                        // even before any bytes arrive. With 250 of 1000 bytes read, ceil(25.0)
                        // gives 25. It is recorded and shown on the main thread, which binds the row.
                        val progressValue = Math.max(1f, progress).roundToInt()
                        // adapterPosition was captured when the tap happened, so each update
                        // rebinds the position the row had at that moment.
                        activity.runOnUiThread { downloadProgress[video.contentUrl] = progressValue; notifyItemChanged(adapterPosition) }
                    }
                    .response { _, _, result ->
                        when (result) {
                            is Result.Failure -> {
                                // The partially written file is removed so the checkbox does not
                                // report a failed download as present.
                                println("Failed" + result.getException().localizedMessage)
                                localFile.delete()
                            }
                            is Result.Success -> {
                                println("Successfully downloaded: " + localFile.getAbsolutePath())
                            }
                        }
                        activity.runOnUiThread {
                            // Both outcomes reset progress to 0, which returns the row to its idle
                            // look. After the rebind, the checkbox reflects whether the file now
                            // exists.
                            downloadProgress[video.contentUrl] = 0
                            notifyItemChanged(adapterPosition)
                        }
                    }

            // Log the download event
            val bundle = Bundle()
            // Logged when the download starts, not when it completes.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PocketVideo")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.file)
            FirebaseAnalytics.getInstance(context).logEvent("PocketVideoDownload", bundle)
        }
    }

    /**
     * Opens the player for a row, with checks in this order: in the basic version a locked video
     * shows the full-version dialog, no network shows an error, and a running download blocks
     * playback. The intent is built only after all three pass.
     */
    override fun rowViewTapped(holder: PocketVideoViewHolder) {
        val video = holder.video ?: return

        val context = holder.view.context

        // Handle locked videos in the basic version
        if (AppConfig.isBasicVersion() && video.locked) {
            showLockedVideoDialog(holder)
            return
        }

        if (!isNetworkAvailable(activity)) {
            Toast.makeText(context, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
            return
        }

        val currentProgress = downloadProgress[video.contentUrl] ?: 0
        if (currentProgress > 0) {
            Toast.makeText(context, R.string.err_download_in_progress, Toast.LENGTH_SHORT).show()
            return
        }

        val newIntent = Intent(context, VideoPlayerActivity::class.java).apply {
            putExtra(VideoPlayerActivity.VIDEO_CONTENT_TYPE, "pocketVideo")
            val localFile = video.localFile(context)
            val bundle = Bundle()
            // A downloaded file is played from its absolute path with the remote flag false;
            // otherwise the content URL is passed with the flag true. The same choice is recorded
            // as the analytics item variant, "local" or "remote".
            if (localFile.exists()) {
                putExtra(VideoPlayerActivity.VIDEO_URL_KEY, localFile.absolutePath)
                putExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, false)
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "local")
            } else {
                putExtra(VideoPlayerActivity.VIDEO_URL_KEY, video.contentUrl)
                putExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, true)
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "remote")
            }
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PocketVideo")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.file)
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
        // Set on every basic-version playback that gets this far, whether the video is local or
        // remote.
        if (AppConfig.isBasicVersion()) {
            AppConfig.shouldShowInterstitialAd = true
        }
        context.startActivity(newIntent)
    }

    /**
     * Offers the full version. The store-app intent is tried first; when no activity can handle
     * it, ActivityNotFoundException triggers a web intent for the same id.
     */
    private fun showLockedVideoDialog(viewHolder: PocketVideoViewHolder) {
        val context = viewHolder.view.context
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Watch this salsa video?")
        builder.setMessage("This video is only available in the full version of Pocket Salsa, would you like to download it now?")
        builder.setNegativeButton("No") { _, _ ->
            return@setNegativeButton
        }
        builder.setPositiveButton("Yes") { _, _ ->
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evtatix.pocketsalsa")))
            } catch (anfe: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evtatix.pocketsalsa")))
            }
        }
        builder.show()
    }

    /**
     * Asks before deleting. The position is captured before the dialog shows, and the dismiss
     * listener rebinds that row whether the user chose Yes or No or cancelled. The rebind restores
     * the checkbox hidden by accessoryViewTapped and shows the new file state.
     */
    private fun deleteVideo(video: PocketVideo, viewHolder: PocketVideoViewHolder) {
        val title = video.title
        val context = viewHolder.view.context
        val localFile = video.localFile(context)
        val position = viewHolder.adapterPosition
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Delete '$title'?")
        builder.setMessage("Deleting this video will make it unavailable for offline viewing.")
        builder.setNegativeButton("No") { _, _ ->
            return@setNegativeButton
        }
        builder.setPositiveButton("Yes") { _, _ ->
            localFile.delete()
            // The toast names the deleted title after the local file is removed; the progress map
            // is untouched because no download is running for an existing file.
            val deletedText = context.getString(R.string.msg_deleted_video)
            Toast.makeText(context, deletedText + ": " + video.title, Toast.LENGTH_SHORT).show()
        }
        builder.setOnDismissListener {
            notifyItemChanged(position)
        }
        builder.show()
    }

}
