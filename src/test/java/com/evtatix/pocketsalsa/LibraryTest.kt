/*
 * Robolectric tests of the Library tab's list of pocket videos in MainActivity. Each test calls
 * open, which resets the phone through phone, adds server bodies to LocalServer.served, can write
 * a cache file so that a video counts as downloaded, then launches MainActivity and finds the
 * library RecyclerView. The tests click rows and checkboxes, then read the adapter, toasts and the
 * FirebaseAnalytics log to check listing, refresh, download, delete and playback. phone clears
 * served, so bodies added after open, as in checkboxDownloadsThenDeletes, apply only to requests
 * made after launch.
 */
package com.evtatix.pocketsalsa

import android.os.Environment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.evtatix.pocketsalsa.adapters.PocketVideoViewHolder
import com.evtatix.pocketsalsa.adapters.PocketVideosAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    private lateinit var activity: MainActivity
    private lateinit var recycler: RecyclerView
    private val adapter get() = recycler.adapter as PocketVideosAdapter

    /**
     * Order matters: phone clears served first, and the bodies must be in place before launchMain,
     * whose startup refresh already requests the list JSON.
     */
    private fun open(online: Boolean = true, downloaded: String? = null, served: Map<String, String> = emptyMap()) {
        phone(online)
        LocalServer.served.putAll(served)
        // Only the file's presence in cacheDir matters to these tests; its text is never checked.
        downloaded?.let { File(RuntimeEnvironment.getApplication().cacheDir, it).writeText("video") }
        activity = launchMain()
        recycler = activity.findViewById(R.id.recyclerView_library)
    }

    /**
     * holder throws if no view holder is laid out for the position.
     */
    private fun row(position: Int) = recycler.holder(position) as PocketVideoViewHolder

    private fun PocketVideoViewHolder.checkBox() = view.findViewById<CheckBox>(R.id.checkBox_download_state)

    @Test
    fun rowsFromLibraryJson() {
        open(downloaded = "cross_body_lead.mp4")

        // Nothing is served here, so LocalServer disconnects the refresh request and the four
        // titles from the startup list remain.
        assertEquals(listOf("Basic Step", "Right Turn", "Cross Body Lead", "Copa"), adapter.videos.map { it.title })
        (0..3).forEach { i ->
            assertEquals(adapter.videos[i].title, row(i).view.findViewById<TextView>(R.id.textView_library_title).text)
            // Only position 2, Cross Body Lead, has a cache file, so only its box is checked.
            assertEquals(i == 2, row(i).checkBox().isChecked)
            assertEquals(View.INVISIBLE, row(i).view.findViewById<ImageView>(R.id.lockIcon).visibility)
        }
    }

    @Test
    fun refreshReplacesListFromServer() {
        open(served = mapOf("/library.json" to """[{"position": 1, "file": "mambo", "title": "Mambo", "difficulty": "1"}]"""))
        // The server list arrives asynchronously, so the test polls until the count changes from
        // four to one.
        waitUntil { adapter.itemCount == 1 }

        assertEquals("Mambo", row(0).view.findViewById<TextView>(R.id.textView_library_title).text)
    }

    @Test
    fun refreshWithBrokenBodyKeepsList() {
        open(served = mapOf("/library.json" to "<html>Server error</html>"))
        // refreshAndWait waits for the notification that ends the answer, after which the
        // unparsable HTML body must have left all four rows.
        adapter.refreshAndWait { adapter.updateDatasources() }

        assertEquals(4, adapter.itemCount)
    }

    @Test
    fun checkboxDownloadsThenDeletes() {
        open()
        // Added after open, so only the download sees it: twelve characters repeated 50 times give
        // 600 bytes, which LocalServer sends 100 at a time.
        LocalServer.served["/videos/basic_step.mp4"] = "video bytes ".repeat(50)
        val file = adapter.videos[0].localFile(activity)
        // Registered before the click so that every row change during the download records this
        // URL's progress.
        val updates = adapter.rowUpdates(adapter.downloadProgress, adapter.videos[0].contentUrl)

        row(0).checkBox().performClick()
        assertEquals("Downloading: Basic Step", ShadowToast.getTextOfLatestToast())
        assertTrue(logged("FirebaseAnalytics").contains("PocketVideoDownload"))
        // The wait ends when this URL's progress reads 0, which the test treats as the download's
        // end; while there is no entry it reads null and the wait goes on.
        waitUntil { adapter.downloadProgress[adapter.videos[0].contentUrl] == 0 }
        // With 600 bytes arriving in six pieces, at least one value strictly between the start and
        // the end must be seen.
        assertTrue(updates.any { it in 2..99 })
        assertEquals("video bytes ".repeat(50), file.readText())
        assertTrue(row(0).checkBox().isChecked)

        // A second click asks for confirmation, and the dialog's positive button performs the
        // deletion.
        row(0).checkBox().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        assertEquals("Deleted: Basic Step", ShadowToast.getTextOfLatestToast())
        assertFalse(row(0).checkBox().isChecked)
    }

    @Test
    fun failedDownloadLeavesNoFile() {
        // Nothing is served for the second video, so LocalServer drops the connection; afterwards
        // no partial file may remain and the box stays unchecked.
        open()
        val file = adapter.videos[1].localFile(activity)

        row(1).checkBox().performClick()
        waitUntil { adapter.downloadProgress[adapter.videos[1].contentUrl] == 0 }
        assertFalse(file.exists())
        assertFalse(row(1).checkBox().isChecked)
    }

    @Test
    fun checkboxWithoutStorageOrOfflineDownloadsNothing() {
        open()
        // Storage is removed after launch, so only the checkbox's own storage check can refuse the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED)
        row(0).checkBox().performClick()
        assertEquals("Storage is not available for downloads.", ShadowToast.getTextOfLatestToast())
        assertTrue(adapter.downloadProgress.isEmpty())

        // The second open launches again with no active network, and phone mounts storage again,
        // so only the network check refuses.
        open(online = false)
        row(0).checkBox().performClick()
        idle()
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast())
        assertTrue(adapter.downloadProgress.isEmpty())
        assertFalse(row(0).checkBox().isChecked)
    }

    @Test
    fun rowTapPlaysLocalCopyOrStreams() {
        open(downloaded = "right_turn.mp4")

        // Row 0 has no cache file, so it streams from the server URL and marks the video remote.
        row(0).view.performClick()
        val remote = shadowOf(activity).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, remote.component!!.className)
        assertEquals("http://localhost:8080/videos/basic_step.mp4", remote.getStringExtra(VideoPlayerActivity.VIDEO_URL_KEY))
        assertTrue(remote.getBooleanExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, false))
        assertTrue(logged("FirebaseAnalytics").contains("select_content"))

        // Row 1 has its cache file, so the absolute local path is passed and remote is false.
        row(1).view.performClick()
        val local = shadowOf(activity).nextStartedActivity
        assertEquals(adapter.videos[1].localFile(activity).absolutePath, local.getStringExtra(VideoPlayerActivity.VIDEO_URL_KEY))
        assertFalse(local.getBooleanExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, true))
    }

    @Test
    fun rowTapWhileDownloadingOrOfflinePlaysNothing() {
        open()
        LocalServer.served["/videos/basic_step.mp4"] = "video bytes"
        row(0).checkBox().performClick()
        // A tap on a row whose download is still running is refused with a toast and starts
        // nothing.
        row(0).view.performClick()
        assertEquals("This video is still downloading.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        // Offline, a tap on a row without a local copy also starts nothing.
        open(online = false)
        row(0).view.performClick()
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
