/*
 * Robolectric tests that give ScanResultAdapter real Android objects or library classes, then
 * check what each adapter call does to them. Most tests build the adapter with 0 and one target.
 * Targets include a document or barcode delegate activity, a DataFlow, a scheduler holder, a
 * MenuHost, a profile install receiver, a ReactInstance and a UIManagerModule. Outcomes are read
 * back through Robolectric shadows, the targets' own fields and ShadowLog.
 */
package unnamed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import androidx.profileinstaller.ProfileInstallReceiver
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.UIManagerModule
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeoutException

/**
 * Records the selected item and reports it handled, so the menu test can check which item reached
 * the activity.
 */
class MenuActivity : Activity() {
    var selected: MenuItem? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        selected = item
        return true
    }
}

@RunWith(RobolectricTestRunner::class)
class ScanResultAdapterTest {
    /**
     * Builds a started delegate activity, hands it the result through the adapter, and returns it
     * so the result code, intent, status and count can be inspected.
     */
    private fun scan(result: DocumentResult?): GmsDocumentScanningDelegateActivity {
        val activity = Robolectric.buildActivity(GmsDocumentScanningDelegateActivity::class.java).setup().get()
        ScanResultAdapter(0, activity).onDocumentScanResult(result)
        return activity
    }

    @Test
    fun documentScanFinishesTheDelegate() {
        val activity = scan(DocumentResult(listOf("page1", "page2", "page3"), null))
        val shadow = shadowOf(activity)
        println("result code ${shadow.resultCode}, status ${activity.status}, pages ${activity.count}")
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // The adapter must put the DocumentResult itself under extra_scanning_result.
        assertTrue(shadow.resultIntent.getSerializableExtra("extra_scanning_result") is DocumentResult)
        // Three page URIs must give NO_ERROR with count 3.
        assertEquals(ScanStatus.NO_ERROR to 3, activity.status to activity.count)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfCountAndCancel() {
        // A PDF result takes its count from pageCount, here 2; a null result must cancel with
        // count 0.
        assertEquals(2, scan(DocumentResult(null, DocumentResult.Pdf(2))).count)
        val cancelled = scan(null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertEquals(ScanStatus.CANCELLED to 0, cancelled.status to cancelled.count)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun invokeForwardsEachValueToTheCollector() {
        val got = ArrayList<Any?>()
        // The flow emits 1 and then 2; invoke must route both to the lambda collector and return
        // Unit.
        val flow = DataFlow { collector, k -> collector!!.emit(1, k); collector.emit(2, k) }
        assertEquals(Unit, ScanResultAdapter(0, flow).invoke({ value, _ -> got.add(value) }, null))
        assertEquals(listOf(1, 2), got)
        // A flow that suspends must have its COROUTINE_SUSPENDED marker returned unchanged.
        val suspending = DataFlow { _, _ -> CoroutineMarker.COROUTINE_SUSPENDED }
        assertSame(CoroutineMarker.COROUTINE_SUSPENDED, ScanResultAdapter(0, suspending).invoke(null, null))
    }

    @Test
    fun timeoutPassesADeliveringSourceAndFailsASilentOne() {
        val adapter = ScanResultAdapter(0, SchedulerHolder(TaskScheduler(Looper.getMainLooper())))
        val seen = ArrayList<Any?>()
        val observer = object : SourceObserver {
            override fun onNext(item: Any?) { seen += item }
            override fun onError(error: Throwable) { seen += error }
            override fun onComplete() { seen += "end" }
        }
        adapter.timeout { it.onNext("a"); it.onComplete() }.subscribe(observer)
        adapter.timeout { }.subscribe(observer)
        // Before the main looper is idled, only the synchronous deliveries are recorded: a and end
        // from the first source.
        assertEquals(listOf("a", "end"), seen)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, only the silent source's timer adds a TimeoutException. The first source
        // already delivered, so its timer adds nothing, leaving 3 entries.
        assertEquals(3, seen.size)
        assertTrue(seen[2] is TimeoutException)
    }

    @Test
    fun menuClickReachesTheActivity() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val item = RoboMenuItem(7)
        // RoboMenuItem(7) is an item with id 7; the click must return the true that
        // onOptionsItemSelected gives and deliver that same item.
        assertTrue(ScanResultAdapter(0, MenuHost(activity)).onMenuItemClick(item))
        assertSame(item, activity.selected)
    }

    @Test
    fun kind10BuildsWithItsHandler() {
        // Checks only that construction with 10 succeeds and records kind 10.
        assertEquals(10, ScanResultAdapter(10).kind)
    }

    @Test
    fun barcodeOutcomesReachTheWaitingCaller() {
        val got = ArrayList<Any?>()
        // Records the decoded raw value and the error code of each delivery, in order.
        BarcodeResultSink.waiting = { outcome, code -> got.addAll(listOf((outcome?.value?.value as ParcelableBarcode?)?.rawValue, code)) }
        val parcel = Parcel.obtain()
        ParcelableBarcode(256, "qr").writeToParcel(parcel, 0)
        // The barcode goes into the intent as marshalled Parcel bytes, not as a Parcelable extra.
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
        // Outcome by outcome: OK with bytes gives qr and 0, CANCELED with error code 2 gives null
        // and 2, and OK with no intent gives null and 13.
        assertEquals(listOf("qr", 0, null, 2, null, 13), got)
    }

    @Test
    fun installResultSetsTheReceiversCode() {
        val receiver = ProfileInstallReceiver()
        // setResultCode needs a pending result outside onReceive. This one is ordered, so
        // result-code calls pass the receiver's ordered check.
        receiver.setPendingResult(
            BroadcastReceiver.PendingResult(0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0)
        )
        val adapter = ScanResultAdapter(0, receiver)
        adapter.onInstallResult(1, null)
        assertEquals(1, receiver.resultCode)
        // A code with an IOException must still set the code, and must log RESULT_IO_EXCEPTION at
        // error level under the ProfileInstaller tag.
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
        // Loading from a file must keep the source URL rather than the file path, and read the
        // file's text.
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
        // The module returns the mapped name, or the name itself when it is unmapped, so topTap
        // resolves to itself.
        val adapter = ScanResultAdapter(0, UIManagerModule(mapOf("topChange" to "onChange")))
        assertEquals("onChange", adapter.resolveCustomEventName("topChange"))
        assertEquals("topTap", adapter.resolveCustomEventName("topTap"))
    }
}
