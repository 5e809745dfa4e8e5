package unnamed

import android.app.Activity
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentScanTest {
    private fun scan(result: DocumentResult?): GmsDocumentScanningDelegateActivity {
        val activity = Robolectric.buildActivity(GmsDocumentScanningDelegateActivity::class.java).setup().get()
        ScanResultAdapter(0, activity).onDocumentScanResult(result)
        return activity
    }

    @Test
    fun example() {
        val activity = scan(DocumentResult(listOf("page1", "page2", "page3"), null))
        val shadow = shadowOf(activity)
        println("result code ${shadow.resultCode}, status ${activity.status}, pages ${activity.count}")
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        assertTrue(shadow.resultIntent.getSerializableExtra("extra_scanning_result") is DocumentResult)
        assertEquals(ScanStatus.NO_ERROR to 3, activity.status to activity.count)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pdfCountAndCancel() {
        assertEquals(2, scan(DocumentResult(null, DocumentResult.Pdf(2))).count)
        val cancelled = scan(null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).resultCode)
        assertEquals(ScanStatus.CANCELLED to 0, cancelled.status to cancelled.count)
        assertTrue(cancelled.isFinishing)
    }
}
