/*
 * Robolectric tests of the Podcast tab. open prepares the phone, adds server bodies before launch,
 * starts MainActivity, selects the podcast tab and idles so that the fragment is in place before
 * its RecyclerView is looked up. The tests check the list from the bundled data and from
 * /podcast.json, downloading and deleting through a row's checkbox, and whether a tap plays the
 * local copy or streams.
 */
package com.evtatix.pocketsalsa

import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import android.widget.TextView
import com.evtatix.pocketsalsa.adapters.PodcastAdapter
import com.evtatix.pocketsalsa.adapters.PodcastVideoViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PodcastTest {

    private lateinit var activity: MainActivity
    private lateinit var recycler: RecyclerView
    private val adapter get() = recycler.adapter as PodcastAdapter

    private fun open(served: Map<String, String> = emptyMap()) {
        phone()
        LocalServer.served.putAll(served)
        activity = launchMain()
        // Selecting the tab only queues the fragment change; the idle that follows runs it, so
        // that the podcast list exists when it is looked up.
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_podcast
        idle()
        recycler = activity.findViewById(R.id.recyclerView_podcast)
    }

    private fun row(position: Int) = recycler.holder(position) as PodcastVideoViewHolder

    private fun PodcastVideoViewHolder.checkBox() = view.findViewById<CheckBox>(R.id.checkBox_download_state)

    @Test
    fun rowsFromPodcastJson() {
        open()

        assertEquals(listOf("Finding the One", "Leading the Turn", "Styling Shines"), adapter.videos.map { it.title })
        assertEquals("Finding the One", row(0).view.findViewById<TextView>(R.id.textView_podcast_title).text)
        // The poster URL comes from the server's posters path, the file name and .jpg.
        assertEquals("http://localhost:8080/posters/episode_1.jpg", adapter.videos[0].posterImageUrl)
    }

    @Test
    fun refreshReplacesListFromServer() {
        open(mapOf("/podcast.json" to """[{"id": 9, "season": 2, "file": "episode_9", "title": "On Two", "slug": "on-two",
            "youtube": "x", "published": "2019-05-01T00:00:00Z", "difficulty": "2"}]"""))
        // The served list arrives asynchronously, so the test polls until only its one row is
        // left.
        waitUntil { adapter.itemCount == 1 }

        assertEquals("On Two", row(0).view.findViewById<TextView>(R.id.textView_podcast_title).text)
    }

    @Test
    fun refreshWithBrokenBodyKeepsList() {
        open(mapOf("/podcast.json" to "<html>Server error</html>"))
        // The unparsable body must leave the three bundled rows in place.
        adapter.refreshAndWait { adapter.updateDatasource() }

        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun checkboxDownloadsThenDeletes() {
        // The body is served before launch: fourteen characters repeated 50 times give 700 bytes,
        // sent 100 at a time.
        open(mapOf("/podcasts/episode_2.mp4" to "podcast bytes ".repeat(50)))
        val file = adapter.videos[1].localFile(activity)
        val updates = adapter.rowUpdates(adapter.downloadProgress, adapter.videos[1].contentUrl)

        row(1).checkBox().performClick()
        // A tap right after the download starts is refused with a toast, because the video is
        // still downloading.
        row(1).view.performClick()
        assertEquals("This video is still downloading.", ShadowToast.getTextOfLatestToast())
        waitUntil { adapter.downloadProgress[adapter.videos[1].contentUrl] == 0 }
        // The throttled body must produce at least one intermediate value before progress goes
        // back to 0.
        assertTrue(updates.any { it in 2..99 })
        assertEquals("podcast bytes ".repeat(50), file.readText())
        assertTrue(row(1).checkBox().isChecked)
        assertTrue(logged("FirebaseAnalytics").contains("PodcastDownload"))

        // A second click asks for confirmation, and the positive button deletes the file.
        row(1).checkBox().performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(file.exists())
        assertEquals("Deleted: Leading the Turn", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun rowTapPlaysLocalCopyOrStreams() {
        open()
        // The file is written after launch, so the row tap, and not the binding, decides between
        // local and remote.
        adapter.videos[1].localFile(activity).writeText("podcast")

        row(0).view.performClick()
        val remote = shadowOf(activity).nextStartedActivity
        // Podcast launches pass podcast as the content type.
        assertEquals("podcast", remote.getStringExtra(VideoPlayerActivity.VIDEO_CONTENT_TYPE))
        assertEquals("http://localhost:8080/podcasts/episode_1.mp4", remote.getStringExtra(VideoPlayerActivity.VIDEO_URL_KEY))
        assertTrue(remote.getBooleanExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, false))

        row(1).view.performClick()
        val local = shadowOf(activity).nextStartedActivity
        assertEquals(adapter.videos[1].localFile(activity).absolutePath, local.getStringExtra(VideoPlayerActivity.VIDEO_URL_KEY))
        assertFalse(local.getBooleanExtra(VideoPlayerActivity.VIDEO_IS_REMOTE_KEY, true))
    }
}
