package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Parcel
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.UIManagerModule
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RolesTest {
    @Test
    fun barcodeOutcomesReachTheWaitingCaller() {
        val got = ArrayList<Any?>()
        BarcodeResultSink.waiting = { outcome, code -> got.addAll(listOf((outcome?.value?.value as ParcelableBarcode?)?.rawValue, code)) }
        val parcel = Parcel.obtain()
        ParcelableBarcode(256, "qr").writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        parcel.recycle()
        for (outcome in listOf(
            ActivityOutcome(Activity.RESULT_OK, Intent().putExtra("extra_barcode_result", bytes)),
            ActivityOutcome(Activity.RESULT_CANCELED, Intent().putExtra("extra_error_code", 2)),
            ActivityOutcome(Activity.RESULT_OK, null)
        )) {
            val activity = Robolectric.buildActivity(GmsBarcodeScanningDelegateActivity::class.java).setup().get()
            ScanResultAdapter(0, activity).onBarcodeResult(outcome)
            assertTrue(activity.isFinishing)
        }
        assertEquals(listOf("qr", 0, null, 2, null, 13), got)
    }

    @Test
    fun installResultSetsTheReceiversCode() {
        val receiver = ProfileInstallReceiver()
        receiver.setPendingResult(
            BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0)
        )
        val adapter = ScanResultAdapter(0, receiver)
        adapter.onInstallResult(1, null)
        assertEquals(1, receiver.resultCode)
        adapter.onInstallResult(7, IOException("disk"))
        assertEquals(7, receiver.resultCode)
        val last = ShadowLog.getLogsForTag("ProfileInstaller").last()
        assertEquals(Log.ERROR to "RESULT_IO_EXCEPTION", last.type to last.msg)
    }

    @Test
    fun reactLoadersKeepTheUrlAndLoadTheScript() {
        val assets = RuntimeEnvironment.getApplication().assets
        val file = File.createTempFile("bundle", ".js")
        file.writeText("run()")
        val instance = ReactInstance()
        val adapter = ScanResultAdapter(0, instance)
        adapter.loadScriptFromAssets(assets, "assets://geoid_map/README.md", false)
        assertEquals("assets://geoid_map/README.md", instance.a.b.get())
        assertEquals(assets.open("geoid_map/README.md").reader().readText(), instance.script)
        adapter.loadScriptFromFile(file.path, "http://bundle", false)
        assertEquals("http://bundle" to "run()", instance.a.b.get() to instance.script)
        adapter.setSourceURLs("http://other", file.path)
        file.writeText("split()")
        adapter.loadSplitBundleFromFile(file.path, "http://split")
        assertEquals("http://other" to "split()", instance.a.b.get() to instance.script)
        file.delete()
    }

    @Test
    fun eventNamesResolveThroughTheModule() {
        val adapter = ScanResultAdapter(0, UIManagerModule(mapOf("topChange" to "onChange")))
        assertEquals("onChange", adapter.resolveCustomEventName("topChange"))
        assertEquals("topTap", adapter.resolveCustomEventName("topTap"))
    }
}
