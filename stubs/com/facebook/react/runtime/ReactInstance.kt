// Stand-in for React Native's ReactInstance: it reads a script and keeps it, with where it came from.
package com.facebook.react.runtime

import android.content.res.AssetManager
import java.io.File
import java.util.concurrent.atomic.AtomicReference

class ReactInstance {
    class Sources {
        // The source URL.
        @JvmField val b = AtomicReference<String>()
    }

    @JvmField val a = Sources()
    @JvmField var script: String? = null
    @JvmField var loadedFrom: String? = null

    companion object {
        // Loads an asset; "assets://name" names the asset "name".
        @JvmStatic
        fun a(instance: ReactInstance, assets: AssetManager, assetUrl: String) {
            instance.script = assets.open(assetUrl.removePrefix("assets://")).reader().use { it.readText() }
            instance.loadedFrom = assetUrl
        }

        @JvmStatic
        fun b(instance: ReactInstance, filePath: String, sourceUrl: String) {
            instance.script = File(filePath).readText()
            instance.loadedFrom = filePath
        }
    }
}
