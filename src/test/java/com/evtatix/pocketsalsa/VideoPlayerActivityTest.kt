/*
 * Robolectric tests of VideoPlayerActivity, driven by intents that intent builds. A local path
 * goes to the VideoView as a path, a remote URL goes as a URI with a loading toast, an empty URL
 * sets no source, and a playback error opens a dialog whose OK button finishes the activity.
 */
package com.evtatix.pocketsalsa

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.TextView
import android.widget.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    /**
     * Each intent sets pocketVideo as the content type, and the error test later finds it in the
     * analytics event.
     */
    private fun intent(url: String, remote: Boolean) = Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity::class.java)
        .putExtra(VideoPlayerActivity.VIDEO_URL_KEY, url)
        .putExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, remote)
        .putExtra(VideoPlayerActivity.VIDEO_CONTENT_TYPE, "pocketVideo")

    @Test
    fun playsLocalPathThenTheNewIntentsUrl() {
        phone()
        // With remote false, the path is set as a file path and no toast is shown.
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent("/cache/basic_step.mp4", false)).setup()
        val video = shadowOf(controller.get().findViewById<VideoView>(R.id.videoView))
        assertEquals("/cache/basic_step.mp4", video.videoPath)
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        // newIntent on the running activity replaces the source with the remote URL and shows the
        // loading toast.
        controller.newIntent(intent("http://localhost:8080/videos/copa.mp4", true))
        assertEquals("http://localhost:8080/videos/copa.mp4", video.videoURIString)
        assertEquals("Loading video…", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun emptyUrlPlaysNothing() {
        phone()
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent("", true)).setup().get()
        val video = shadowOf(activity.findViewById<VideoView>(R.id.videoView))
        // Both values are null, so the empty URL led to no call setting a path or a URI.
        assertEquals(null, video.videoPath)
        assertEquals(null, video.videoURIString)
    }

    @Test
    fun playbackErrorShowsDialogWhoseOkCloses() {
        phone()
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent("http://localhost:8080/videos/copa.mp4", true)).setup().get()
        // The error listener is called directly with what 1 and extra 0, as if playback had
        // failed.
        shadowOf(activity.findViewById<VideoView>(R.id.videoView)).onErrorListener.onError(null, 1, 0)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Error playing this video.", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        // item_id is the last segment of the URL, copa.mp4 here.
        assertTrue(logged("FirebaseAnalytics").contains("playback_error {content_type=pocketVideo, item_id=copa.mp4}"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // The dialog's OK button finishes the activity.
        assertTrue(activity.isFinishing)
    }
}
