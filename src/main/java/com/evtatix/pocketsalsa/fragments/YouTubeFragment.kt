/*
 * Shows YouTubeVideo entries from a JSON asset as a three-column grid. The first time a view is
 * created with an attached activity, it parses the JSON with Gson, wraps the entries in a
 * YouTubeAdapter, calls updateDatasource and keeps the adapter in dataSource. Later views reuse it
 * without parsing.
 */
package com.evtatix.pocketsalsa.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.adapters.YouTubeAdapter
import com.evtatix.pocketsalsa.extensions.loadJsonAssetFile
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.YouTubeVideo
import com.google.gson.GsonBuilder

class YouTubeFragment : Fragment() {

    /**
     * Null until the first load, and kept when this fragment instance's view is created again.
     */
    var dataSource: YouTubeAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_youtube, container, false)

        val activity = activity;
        if (activity != null) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView_youtube)
            // A span count of 3 with the default vertical orientation puts three items per row, so
            // 7 videos fill rows of 3, 3 and 1.
            recyclerView.layoutManager = GridLayoutManager(activity.applicationContext, 3)

            if (dataSource == null) {
                val jsonString = loadJsonAssetFile(AppConfig.ASSET_JSON_YOUTUBE);

                val gson = GsonBuilder().create();
                val videos: Array<YouTubeVideo> = gson.fromJson(jsonString, Array<YouTubeVideo>::class.java)
                val adapter = YouTubeAdapter(activity, videos.toList())

                adapter.updateDatasource()
                rootView.findViewById<RecyclerView>(R.id.recyclerView_youtube).adapter = adapter
                dataSource = adapter
            } else {
                rootView.findViewById<RecyclerView>(R.id.recyclerView_youtube).adapter = dataSource
            }

        }

        return rootView
    }
}
