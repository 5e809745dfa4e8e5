// Stand-in for React Native's bundle loader interface.
package com.facebook.react.bridge

import android.content.res.AssetManager

interface JSBundleLoaderDelegate {
    fun loadScriptFromAssets(mgr: AssetManager, assetUrl: String, e: Boolean)
    fun loadScriptFromFile(filePath: String, sourceUrl: String, e: Boolean)
    fun loadSplitBundleFromFile(filePath: String, sourceUrl: String)
    fun setSourceURLs(sourceUrl: String, filePath: String)
}
