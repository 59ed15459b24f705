package com.evtatix.pocketsalsa.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.app.Fragment

/**
 * True when the active network is connected.
 */
fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    return networkInfo != null && networkInfo.isConnected
}

/**
 * Returns the text of a file in assets/.
 */
fun Fragment.loadJsonAssetFile(fileName: String): String {
    return requireContext().assets.open(fileName).bufferedReader().use { it.readText() }
}
