/*
 * Shows a list of YouTube videos in a RecyclerView and opens the tapped one with an ACTION_VIEW
 * intent. updateDatasource requests a JSON array with OkHttp, parses it with Gson off the main
 * thread, then swaps the list and notifies on the UI thread; onBindViewHolder then fills each
 * cell's title and thumbnail. Binding also makes the adapter each holder's delegate, so taps reach
 * rowViewTapped, which checks connectivity and logs a Firebase select_content event before
 * launching. The list starts empty until a fetch succeeds or a caller assigns videos.
 */
package com.evtatix.pocketsalsa.adapters

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.extensions.isNetworkAvailable
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.PicassoShared
import com.evtatix.pocketsalsa.models.YouTubeVideo
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Grid of YouTube videos. A tap opens the video on YouTube.
 */
class YouTubeAdapter(val activity: FragmentActivity, var videos: List<YouTubeVideo> = emptyList()) : RecyclerView.Adapter<YouTubeVideoViewHolder>(), YouTubeVideoViewHolder.Delegate {

    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * attachToRoot is false because RecyclerView adds the cell to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YouTubeVideoViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.youtube_cell, parent, false)

        return YouTubeVideoViewHolder(view)
    }

    override fun onBindViewHolder(holder: YouTubeVideoViewHolder, position: Int) {
        val video = videos[position]

        holder.view.findViewById<TextView>(R.id.textView_youtube_title).text = video.title
        // A recycled holder gets the video now at this position, so a later tap reports this video
        // and not one bound earlier.
        holder.video = video
        holder.delegate = this
        // Picasso shows the placeholder until the thumbnail arrives; fit plus centerCrop scale the
        // image to the ImageView and crop what overflows.
        PicassoShared.get().load(video.thumbImageUrl).placeholder(R.drawable.podcast_placeholder).fit().centerCrop().into(holder.view.findViewById<ImageView>(R.id.imageView_youtube_thumb))
    }

    /**
     * Fetches the video list and replaces videos. On failure the current list stays.
     */
    fun updateDatasource() {
        val url = AppConfig.getApiJsonYouTubeUrl()
        val request = Request.Builder().url(url).build()
        val client = OkHttpClient()
        // enqueue runs the call off the main thread, and the callback also runs there, which is
        // why the list change below is posted with runOnUiThread.
        client.newCall(request).enqueue(object: Callback {
            override fun onResponse(call: Call?, response: Response?) {
                // A null response or body gives a null body, so items stays null and the current
                // list is kept.
                val body = response?.body()?.string()
                // A body that is not a video array keeps the current list.
                val items = try { body?.let { GsonBuilder().create().fromJson(it, Array<YouTubeVideo>::class.java) } } catch (e: JsonParseException) { null }
                response?.body()?.close()
                // The list is replaced on the UI thread, together with its notification.
                activity.runOnUiThread {
                    items?.let { this@YouTubeAdapter.videos = it.toList() }
                    // This runs even when items is null, so an unparsable answer still sends one
                    // notification with the unchanged list.
                    this@YouTubeAdapter.notifyDataSetChanged()
                }
            }
            // A network failure only prints; videos stays as it was and no notification is sent.
            override fun onFailure(call: Call?, e: IOException?) { println("Failed to get contents of data") }
        })
    }

    override fun rowViewTapped(holder: YouTubeVideoViewHolder) {
        // A holder that has not yet been bound to a video ignores the tap.
        val video = holder.video ?: return
        val context = holder.view.context
        // When offline, a long toast is shown and neither an analytics event nor an intent
        // follows.
        if (!isNetworkAvailable(activity)) {
            Toast.makeText(context, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
            return
        }

        //Track analytics event
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "YouTubeVideo")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, video.title)
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, video.id)
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)

        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(video.watchUrl)))
    }
}
