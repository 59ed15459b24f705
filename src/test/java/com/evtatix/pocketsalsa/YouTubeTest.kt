/*
 * Robolectric tests of the YouTube tab. open() launches MainActivity, selects the YouTube
 * navigation item, runs idle() and then looks up the recycler, which the tests read through the
 * adapter getter. Tests that set a LocalServer body do so before open().
 */
package com.evtatix.pocketsalsa

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.evtatix.pocketsalsa.adapters.YouTubeAdapter
import com.evtatix.pocketsalsa.adapters.YouTubeVideoViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YouTubeTest {

    private lateinit var activity: MainActivity
    private lateinit var recycler: RecyclerView
    /**
     * Being a getter, this reads the recycler's current adapter on each call; the cast fails if
     * that adapter is not a YouTubeAdapter.
     */
    private val adapter get() = recycler.adapter as YouTubeAdapter

    private fun open() {
        activity = launchMain()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_youtube
        idle()
        recycler = activity.findViewById(R.id.recyclerView_youtube)
    }

    @Test
    fun gridFromYouTubeJsonOpensTappedVideo() {
        phone()
        open()

        assertEquals(3, (recycler.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("Salsa Basic Step", "Cross Body Lead", "Salsa Shines", "Partner Turns"), adapter.videos.map { it.title })
        (recycler.holder(1) as YouTubeVideoViewHolder).view.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.youtube.com/watch?v=psYouTube02", intent.dataString)
    }

    @Test
    fun refreshReplacesGridFromServer() {
        phone()
        LocalServer.served["/youtube.json"] = """[{"id": "psYouTube09", "title": "Dile Que No"}]"""
        open()
        // The served list has one entry, so a count of 1, not 5, shows the grid was replaced
        // rather than added to.
        waitUntil { adapter.itemCount == 1 }

        assertEquals("Dile Que No", (recycler.holder(0) as YouTubeVideoViewHolder).view.findViewById<TextView>(R.id.textView_youtube_title).text)
    }

    @Test
    fun refreshWithBrokenBodyKeepsGrid() {
        phone()
        LocalServer.served["/youtube.json"] = "<html>Server error</html>"
        open()
        // After a refresh against the HTML body, a count of 4 shows the earlier grid was kept.
        adapter.refreshAndWait { adapter.updateDatasource() }

        assertEquals(4, adapter.itemCount)
    }
}
