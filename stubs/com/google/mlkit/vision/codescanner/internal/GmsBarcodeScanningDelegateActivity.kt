// Stand-in for ML Kit's barcode scanner delegate activity.
package com.google.mlkit.vision.codescanner.internal

import android.app.Activity

open class GmsBarcodeScanningDelegateActivity : Activity()
