// Stand-in for React Native's UIManagerModule: event names come from the map it is given.
package com.facebook.react.uimanager

class UIManagerModule(private val eventNames: Map<String, String>) {
    fun resolveCustomDirectEventName(name: String): String? = eventNames[name] ?: name
}
