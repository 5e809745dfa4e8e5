/*
 * Data types for scan results passed between Android components. DocumentResult and its Pdf are
 * Serializable, so they can travel as an Intent extra, and ParcelableBarcode writes and reads its
 * two fields through a Parcel. BarcodeResultSink is one global slot: deliver calls whatever
 * callback is stored in waiting, and does nothing while it is null.
 */
package unnamed

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

enum class ScanStatus { NO_ERROR, CANCELLED }

// A document scan: its page image URIs, or a PDF.
class DocumentResult(val pages: List<String>?, val pdf: Pdf?) : Serializable {
    class Pdf(val pageCount: Int) : Serializable
}

class ActivityOutcome(val resultCode: Int, val data: Intent?)

class ParcelableBarcode(val format: Int, val rawValue: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(format)
        dest.writeString(rawValue)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableBarcode> = object : Parcelable.Creator<ParcelableBarcode> {
            // Must read in the order writeToParcel writes: the format int first, then the nullable
            // raw value string.
            override fun createFromParcel(source: Parcel) = ParcelableBarcode(source.readInt(), source.readString())

            override fun newArray(size: Int) = arrayOfNulls<ParcelableBarcode>(size)
        }
    }
}

class TaggedValue(val tag: Int, val value: Any?)

class BarcodeOutcome(val value: TaggedValue)

// Hands a scan's outcome, or its error code when there is none, to the caller waiting for it.
object BarcodeResultSink {
    @JvmField
    var waiting: ((BarcodeOutcome?, Int) -> Unit)? = null

    @JvmStatic
    fun deliver(outcome: BarcodeOutcome?, errorCode: Int) {
        waiting?.invoke(outcome, errorCode)
    }
}

interface InstallDiagnostics {
    fun logCompressedProfile()
    fun onInstallResult(code: Int, e: Any?)
}

interface EventNameResolver {
    fun resolveCustomEventName(eventName: String): String?
}

interface ActivityResultListener {
    fun onBarcodeResult(data: Any?)
}
