/*
 * Robolectric tests of MainActivity's startup and its bottom navigation. Each test prepares the
 * phone with phone and launches with launchMain, then checks the title, the fragment inside
 * fragment_container, AppConfig values and what is logged under FirebaseRemoteConfig.
 */
package com.evtatix.pocketsalsa

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import com.evtatix.pocketsalsa.fragments.LibraryFragment
import com.evtatix.pocketsalsa.fragments.PodcastFragment
import com.evtatix.pocketsalsa.fragments.RhythmsFragment
import com.evtatix.pocketsalsa.fragments.YouTubeFragment
import com.evtatix.pocketsalsa.models.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsLibraryTab() {
        phone()
        val activity = launchMain()

        assertEquals("Library", activity.title)
        assertEquals(R.id.navigation_library, activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as LibraryFragment
        assertEquals(4, fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView_library).adapter!!.itemCount)
        // An online start shows no toast; offlineStartWarnsAndFetchesNothing checks the offline
        // start.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tabsSwapFragmentsAndReuseThem() {
        phone()
        val activity = launchMain()
        val nav = activity.findViewById<BottomNavigationView>(R.id.navigation)
        val tabs = listOf(
            Triple(R.id.navigation_podcast, "Podcast", PodcastFragment::class.java),
            Triple(R.id.navigation_youtube, "YouTube", YouTubeFragment::class.java),
            Triple(R.id.navigation_rhythms, "Rhythms", RhythmsFragment::class.java),
            Triple(R.id.navigation_library, "Library", LibraryFragment::class.java))
        // The first pass keeps each tab's fragment so that the second pass can compare by
        // identity.
        val first = tabs.map { (id, title, type) ->
            nav.selectedItemId = id
            // idle runs the main looper so that the fragment transaction is committed before the
            // container is read.
            idle()
            assertEquals(title, activity.title)
            activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.also { assertTrue(type.isInstance(it)) }
        }
        tabs.forEachIndexed { i, (id, _, _) ->
            nav.selectedItemId = id
            idle()
            // assertSame shows that a second visit reuses the earlier instance instead of creating
            // a new fragment.
            assertSame(first[i], activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
        }
        // An unknown item id such as -1 switches nothing and returns false.
        assertFalse(activity.switchFragment(-1, R.id.fragment_container))
    }

    @Test
    fun remoteConfigurationDefaultsAndFetchOnResume() {
        phone()
        launchMain()

        // These are the values expected after launch; they point at LocalServer's address.
        assertEquals(".mp4", AppConfig.getVideoFileSuffix())
        assertEquals(5, AppConfig.getMaxPodcastVideoCount())
        assertEquals("http://localhost:8080/videos/", AppConfig.getPocketVideoUrlPrefix())
        assertEquals("http://localhost:8080/podcasts/", AppConfig.getPodcastVideoUrlPrefix())
        val log = logged("FirebaseRemoteConfig")
        // The log text is passed as the message, so a failure shows what was logged.
        assertTrue(log, log.contains("fetch") && log.contains("activateFetched"))
    }

    @Test
    fun offlineStartWarnsAndFetchesNothing() {
        phone(online = false)
        launchMain()

        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast())
        // An empty log under this tag shows that no fetch or activation was tried while offline.
        assertEquals("", logged("FirebaseRemoteConfig"))
    }
}
