// Stand-in for ML Kit's document scanner delegate activity: it records the status and count.
package com.google.mlkit.vision.documentscanner.internal

import android.app.Activity
import unnamed.ScanStatus

open class GmsDocumentScanningDelegateActivity : Activity() {
    @JvmField var status: ScanStatus? = null
    @JvmField var count = -1

    fun o(status: ScanStatus, count: Int) {
        this.status = status
        this.count = count
    }
}
