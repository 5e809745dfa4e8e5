// Stand-in for React Native's bundle loader interface.
package com.facebook.react.bridge

import android.content.res.AssetManager

interface JSBundleLoaderDelegate {
    fun loadScriptFromAssets(mgr: AssetManager, spId: String, e: Boolean)
    fun loadScriptFromFile(fP: String, spURL: String, e: Boolean)
    fun loadSplitBundleFromFile(fP: String, spURL: String)
    fun setSourceURLs(sURL: String, fP: String)
}
