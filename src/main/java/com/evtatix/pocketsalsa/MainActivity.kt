/*
 * Main screen that inflates the bottom navigation layout and sends each tab selection to
 * switchFragment, which shows the matching fragment in fragment_container and opens on the library
 * tab.
 */
package com.evtatix.pocketsalsa

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.view.MenuItem

class MainActivity : BaseActivity() {

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {

            // A true result makes the navigation view display the tapped item as selected.
            return switchFragment(item.itemId, R.id.fragment_container)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val nav: BottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation)
        // The listener must be set before selectedItemId is assigned, because that assignment
        // invokes it to present the library tab.
        nav.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        // select the initial view to present to the user
        nav.selectedItemId = R.id.navigation_library
    }
}
