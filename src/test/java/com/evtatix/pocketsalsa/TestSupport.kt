package com.evtatix.pocketsalsa

import android.content.Context
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.support.v7.widget.RecyclerView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** The app's settings point at http://localhost:8080: one server for the whole run, serving what a test puts in `served`. */
object LocalServer {
    val served = ConcurrentHashMap<String, String>()
    private val server = MockWebServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = served[request.path] ?: return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                // 100 bytes each 20 ms, as over a slow line, so that a download's progress shows.
                return MockResponse().setBody(Buffer().writeUtf8(body)).throttleBody(100, 20, TimeUnit.MILLISECONDS)
            }
        }
        server.start(8080)
    }
}

/** A phone as the app expects it: connected, storage mounted, nothing left from another test. */
fun phone(online: Boolean = true) {
    LocalServer.served.clear()
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    if (!online) shadowOf(connectivity).setActiveNetworkInfo(null)
    ShadowLog.clear()
}

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitUntil(condition: () -> Boolean) {
    repeat(200) {
        idle()
        if (condition()) return
        Thread.sleep(25)
    }
    fail("condition not met in time")
}

/** Runs [refresh] and waits for the adapter's next notifyDataSetChanged, which ends each answer it handles. */
fun RecyclerView.Adapter<*>.refreshAndWait(refresh: () -> Unit) {
    var changed = false
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { changed = true } })
    refresh()
    waitUntil { changed }
}

/** Records [progress]'s value for [url] each time the adapter tells its list that rows changed. */
fun RecyclerView.Adapter<*>.rowUpdates(progress: Map<String, Int>, url: String): List<Int> {
    val values = mutableListOf<Int>()
    registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) { values.add(progress[url] ?: 0) }
    })
    return values
}

fun RecyclerView.holder(position: Int): RecyclerView.ViewHolder = findViewHolderForAdapterPosition(position)!!

fun logged(tag: String): String = ShadowLog.getLogsForTag(tag).joinToString("\n") { it.msg }
