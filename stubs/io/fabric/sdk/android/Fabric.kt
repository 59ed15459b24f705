// Stand-in for Fabric, whose crash and answers reporting no registry here serves:
// it logs the kits it is asked to start, nothing more.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

class Fabric {
    companion object {
        fun with(context: Context, vararg kits: Any) {
            Log.i("Fabric", "started " + kits.joinToString { it.javaClass.simpleName })
        }
    }
}
