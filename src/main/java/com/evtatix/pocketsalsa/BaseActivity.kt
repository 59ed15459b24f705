/*
 * Base activity that runs shared setup on creation, swaps tab fragments into a caller-given
 * container and closes any open action mode when paused. switchFragment maps a navigation item id
 * to a fragment and passes it to setFragment, which replaces the container's contents and shows an
 * offline toast when needed. The podcast, YouTube and rhythms fragments are created on first
 * selection and then cached in fields, so later selections reuse the same instances. onResume
 * either warns about missing connectivity or refreshes remote configuration, and onDestroy
 * releases the rhythms fragment's media player.
 */
package com.evtatix.pocketsalsa

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AppCompatActivity
import android.view.ActionMode
import android.widget.Toast

import com.evtatix.pocketsalsa.extensions.isNetworkAvailable
import com.evtatix.pocketsalsa.fragments.LibraryFragment
import com.evtatix.pocketsalsa.fragments.PodcastFragment
import com.evtatix.pocketsalsa.fragments.RhythmsFragment
import com.evtatix.pocketsalsa.fragments.YouTubeFragment
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.PicassoShared
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers

import io.fabric.sdk.android.Fabric

open class BaseActivity : AppCompatActivity() {

    /**
     * Read once when the activity is constructed and used by setFragment for every transaction.
     */
    val manager: FragmentManager = supportFragmentManager

    //view fragments
    val libraryFragment: LibraryFragment = LibraryFragment()
    /**
     * Null until that tab is first chosen; switchFragment stores the instance here so it is reused
     * on later selections.
     */
    var podcastFragment: PodcastFragment? = null
    var youtubeFragment: YouTubeFragment? = null
    var rhythmsFragment: RhythmsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs after super.onCreate on every creation, so subclasses that call super get this
        // setup before inflating their own layout.
        AppConfig.setup(this)
        PicassoShared.setup(this)

        Fabric.with(this, Answers(), Crashlytics())
    }

    /**
     * Swaps fragments in the main content view
     */
    fun setFragment(fragment: Fragment, inFragmentContainer: Int) {

        // replace removes whatever fragment is in the container and adds the given one, and commit
        // schedules the change rather than running it immediately.
        val transaction: FragmentTransaction = manager.beginTransaction()
        transaction.replace(inFragmentContainer, fragment)
        transaction.commit()

        // show internet connection warning
        if (!isNetworkAvailable(this)) {
            Toast.makeText(applicationContext, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns true only for the four navigation ids, so the caller treats the selection as
     * handled; any other id returns false and leaves the fragment and title unchanged. For
     * example, the first podcast selection finds podcastFragment null, shows a new PodcastFragment
     * and caches it, and the second shows that same instance.
     */
    fun switchFragment(itemId: Int, intoFragmentContainer: Int): Boolean {

        when (itemId) {
        // present the library fragment
            R.id.navigation_library -> {
                setFragment(libraryFragment, intoFragmentContainer)
                setTitle(R.string.title_library)

                return true
            }

        // present the podcast fragment
            R.id.navigation_podcast -> {
                val fragment: PodcastFragment = podcastFragment ?: PodcastFragment()
                setFragment(fragment, intoFragmentContainer)
                setTitle(R.string.title_podcast)

                // Cached after the transaction is queued, so the next selection of this tab reuses
                // the instance shown here.
                podcastFragment = fragment

                return true
            }

        // present the youtube fragment
            R.id.navigation_youtube -> {
                val fragment: YouTubeFragment = youtubeFragment ?: YouTubeFragment()
                setFragment(fragment, intoFragmentContainer)
                setTitle(R.string.title_youtube)

                youtubeFragment = fragment

                return true
            }

        // present the rhythms fragment
            R.id.navigation_rhythms -> {
                val fragment: RhythmsFragment = rhythmsFragment ?: RhythmsFragment()
                setFragment(fragment, intoFragmentContainer)
                setTitle(R.string.title_rhythms)

                rhythmsFragment = fragment

                return true
            }
        }

        return false
    }

    /**
     * Connectivity is checked each time the activity returns to the foreground; remote
     * configuration is refreshed only when the network is available, never together with the
     * warning.
     */
    override fun onResume() {
        super.onResume()

        // check for internet and warn user
        if (!isNetworkAvailable(this)) {

            Toast.makeText(applicationContext, R.string.err_connect_to_internet, Toast.LENGTH_LONG).show()

        } else {
            // update remote config settings
            AppConfig.updateRemoteConfiguration(this)
        }
    }


    // ActionMode
    private var mActionMode: ActionMode? = null

    /**
     * Kept so onPause can close a contextual action mode that is still open.
     */
    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        this.mActionMode = mode
    }

    override fun onPause() {
        super.onPause()

        // Finishing here means the action mode does not outlive the activity's time in the
        // foreground.
        this.mActionMode?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The rhythms fragment keeps its paused track between tab switches; it is freed with the activity.
        rhythmsFragment?.dataAdapter?.currentMediaPlayer?.release()
    }

    override fun onActionModeFinished(mode: ActionMode) {
        super.onActionModeFinished(mode)

        // Cleared so a later onPause does not try to finish a mode that has already ended.
        mActionMode = null
    }
}
