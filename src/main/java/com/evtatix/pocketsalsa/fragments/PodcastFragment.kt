/*
 * Shows PodcastVideo entries from a JSON asset in a vertical RecyclerView. The first time a view
 * is created with an attached activity, it parses the JSON with Gson, builds a PodcastAdapter,
 * calls updateDatasource on it and keeps it in dataSource. Later views reuse that adapter.
 */
package com.evtatix.pocketsalsa.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.adapters.PodcastAdapter
import com.evtatix.pocketsalsa.extensions.loadJsonAssetFile
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.PodcastVideo
import com.google.gson.GsonBuilder

class PodcastFragment : Fragment() {

    var dataSource: PodcastAdapter? = null;

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_podcast, container, false)

        val activity = activity;

        // Without an activity, the bare layout is returned with no layout manager or adapter and
        // nothing is loaded. dataSource stays null, so a later view creation tries the load again.
        if (activity == null) return view;

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView_podcast)
        recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)

        if (dataSource == null) {

            val jsonString = loadJsonAssetFile(AppConfig.ASSET_JSON_PODCAST);

            val gson = GsonBuilder().create();
            val videos: Array<PodcastVideo> = gson.fromJson(jsonString, Array<PodcastVideo>::class.java)
            val adapter = PodcastAdapter(activity, videos.toList())

            adapter.updateDatasource()
            // The adapter is attached before it is stored in dataSource.
            view.findViewById<RecyclerView>(R.id.recyclerView_podcast).adapter = adapter
            dataSource = adapter
        } else {
            view.findViewById<RecyclerView>(R.id.recyclerView_podcast).adapter = dataSource
        }
        return view
    }
}
