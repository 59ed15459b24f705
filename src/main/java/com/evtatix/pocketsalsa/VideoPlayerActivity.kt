/*
 * Plays one video named by Intent extras in a VideoView with media controls, treating it as a
 * network URI or a local file path depending on a flag. Both onCreate and onNewIntent reset the
 * URL and go through configureIntent, so an instance that is already running switches to the newly
 * requested video. On a playback error it shows a dialog whose button closes the activity and logs
 * a playback_error analytics event named after the URL's last path segment. Any open action mode
 * is finished when the activity pauses.
 */
package com.evtatix.pocketsalsa

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.ActionMode
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView

import com.google.firebase.analytics.FirebaseAnalytics

class VideoPlayerActivity : AppCompatActivity() {

    var videoUrl: String = ""
    var videoContentType: String = "pocketVideo"
    var isRemote: Boolean = false
    private var mActionMode: ActionMode? = null
    private var TAG = "VideoPlayer"

    /**
     * Extra keys that callers set on the Intent that launches this activity.
     */
    companion object {
        const val VIDEO_URL_KEY = "VIDEO_URL"
        const val VIDEO_IS_REMOTE_KEY = "VIDEO_IS_REMOTE_KEY"
        const val VIDEO_CONTENT_TYPE = "VIDEO_CONTENT_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        // configure the intent
        intent?.let {
            videoUrl = ""
            configureIntent(it)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        intent?.let {
            videoUrl = ""
            configureIntent(it)
        }
    }

    private fun configureIntent(intent: Intent) {

        this.videoUrl = intent.getStringExtra(VIDEO_URL_KEY)
        this.videoContentType = intent.getStringExtra(VIDEO_CONTENT_TYPE)
        // Defaults to true, so an Intent without the flag is treated as remote and parsed as a
        // URI.
        this.isRemote = intent.getBooleanExtra(VIDEO_IS_REMOTE_KEY, true)

        try {
            // An empty URL skips view setup, leaving the activity open with no video.
            if (videoUrl.length > 0) {
                this.configureVideoView(videoUrl, this.isRemote)
            }

        } catch (e: Exception) {
            // Exceptions during setup are only logged; the activity stays open without playback.
            Log.e(TAG, "Error playing video with Media Player" + e.localizedMessage)
        }
    }

    /**
     * A new MediaController anchored to the video view is built on each call, so replaying from
     * onNewIntent replaces the previous controls.
     */
    private fun configureVideoView(path: String, isRemote: Boolean) {
        val videoView = findViewById<VideoView>(R.id.videoView)
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)

        if (isRemote) {
            val uri = Uri.parse(path)
            videoView.setVideoURI(uri)

            val loading = getString(R.string.msg_loading_remote_video)
            Toast.makeText(applicationContext, loading, Toast.LENGTH_SHORT).show()

        } else {
            videoView.setVideoPath(path)
        }

        // Looping is disabled so playback stops at the end instead of restarting.
        videoView.setOnPreparedListener {mediaPlayer ->
            mediaPlayer.isLooping = false
        }

        // Returning true marks the error as handled, so VideoView does not show its own error
        // dialog or call a completion listener.
        videoView.setOnErrorListener { mp, what, extra ->
            Log.i(TAG, "what:$what extra:$extra")

            handleVideoPlaybackError()

            true
        }

        videoView.start()
    }

    fun handleVideoPlaybackError() {
        val builder = AlertDialog.Builder(this)

        builder.setTitle("Error playing this video.")
        builder.setMessage("Your device may not support this video format or there may be an issue with your internet connection. Feel free to contact us in order to investigate.")

        // Confirming the dialog finishes the activity, returning the user to the previous screen.
        builder.setPositiveButton("Ok", { dialog, which ->
            finish()
        })

        // If the dialog cannot be shown, a toast carries a shorter form of the same message.
        try {
            builder.show()

        } catch (e: Exception) {
            Toast.makeText(applicationContext, "Your device may not support this video format or there may be an issue with your internet connection.", Toast.LENGTH_LONG).show()
        }

        // The event is skipped for an empty URL or one with no path segments; for a URL ending in
        // videos/clip.mp4 the item id is clip.mp4. Any exception is swallowed so analytics never
        // affects the error handling above.
        try {
            // log the analytics event
            if (videoUrl.isNullOrEmpty()) {
                return
            }

            val uri = Uri.parse(videoUrl)
            val contentId = uri.getLastPathSegment()

            if (contentId == null) {
                return
            }

            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, contentId)
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, videoContentType)
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            mFirebaseAnalytics.logEvent("playback_error", params)

        } catch (e: Exception) {

        }
    }

    /**
     * Stored so onPause can finish the action mode.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        this.mActionMode = mode
    }

    override fun onPause() {
        super.onPause()

        this.mActionMode?.finish()
    }

    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)

        // Cleared so onPause does not finish a mode that has already ended.
        mActionMode = null
    }
}
