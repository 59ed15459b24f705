/*
 * Builds a vertical list screen from a JSON array of PocketVideo entries. onCreateView inflates
 * the layout and, once the fragment has an activity, hands the list to configureRecyclerView. That
 * method parses the JSON with Gson, wraps the entries in a PocketVideosAdapter and stores the
 * adapter in dataAdapter. Later view creations on the same fragment instance reuse that adapter
 * instead of parsing again.
 */
package com.evtatix.pocketsalsa.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evtatix.pocketsalsa.R
import com.evtatix.pocketsalsa.adapters.PocketVideosAdapter
import com.evtatix.pocketsalsa.extensions.loadJsonAssetFile
import com.evtatix.pocketsalsa.models.AppConfig
import com.evtatix.pocketsalsa.models.PocketVideo
import com.google.gson.GsonBuilder

open class LibraryFragment : Fragment() {

    /**
     * Stays null until configureRecyclerView first builds an adapter. After that, every new view
     * of this fragment gets this same adapter.
     */
    var dataAdapter: PocketVideosAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.fragment_library, container, false)

        val activity = activity

        if (activity != null) {
            val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView_library);
            configureRecyclerView(recyclerView, activity)
        }

        return rootView
    }

    /**
     * Each RecyclerView passed in needs its own layout manager, so one is set on every call. The
     * adapter comes from dataAdapter when one is already stored.
     */
    fun configureRecyclerView(recyclerView: RecyclerView, activity: FragmentActivity?) {

        if (activity == null) return;

        recyclerView.layoutManager = LinearLayoutManager(activity.applicationContext)

        if (dataAdapter == null) {
            val jsonString = loadJsonAssetFile(AppConfig.ASSET_JSON_LIBRARY);

            val gson = GsonBuilder().create();
            val library: Array<PocketVideo> = gson.fromJson(jsonString, Array<PocketVideo>::class.java)
            val list = library.toList()
            val adapter = PocketVideosAdapter(activity, list)
            adapter.updateDatasources()
            recyclerView.adapter = adapter
            dataAdapter = adapter
        } else {
            recyclerView.adapter = dataAdapter
        }
    }
}
