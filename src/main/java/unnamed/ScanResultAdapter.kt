/*
 * Adapts one object to many callback and configuration interfaces, and each constructor decides
 * which role it serves by setting `kind` and `target`. Every interface method casts `target` to
 * the type its role expects. The roles are building options for a SharedStream use case,
 * completing a TaskState, guarding a start state held as an atomic value, finishing the ML Kit
 * document and barcode delegate activities, reporting profile installer results, loading React
 * Native bundles, and forwarding menu clicks and event name lookups. Calling a method on an
 * instance built for another role fails at the cast.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.res.AssetManager
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.util.Log
import android.view.MenuItem
import androidx.profileinstaller.ProfileInstallReceiver
import com.facebook.react.bridge.JSBundleLoaderDelegate
import com.facebook.react.runtime.ReactInstance
import com.facebook.react.uimanager.UIManagerModule
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity
import com.google.mlkit.vision.documentscanner.internal.GmsDocumentScanningDelegateActivity
import java.util.UUID
import java.util.concurrent.TimeUnit

// One class serving several roles; `kind` selects the role and `target` holds its state.
class ScanResultAdapter : DataFlow, InstallDiagnostics, JSBundleLoaderDelegate, ConfigHolder, SuccessListener,
    ConfigFactory, SourceTransformer, MenuClickListener, EventNameResolver, ActivityResultListener {

    /**
     * Role selector. The Class constructor sets 0, the StartOwner constructor 9 and the options
     * constructor 12. Only `onDocumentScanResult` reads it,
     * checking for 18.
     */
    @JvmField
    val kind: Int

    /**
     * Its runtime type depends on the constructor used, for example MutableOptions, TaskState, an
     * AtomicValue or a ReactInstance. Every role method casts it without checking first.
     */
    @JvmField
    var target: Any? = null

    companion object {
        @JvmField
        var instance: ScanResultAdapter? = null
    }

    /**
     * Makes `options` describe a SharedStream use case. A missing or matching TARGET_CLASS passes
     * the check, but any other class fails before the options are changed.
     */
    constructor(options: MutableOptions) {
        kind = 12
        target = options
        val targetClass = options.retrieve(TargetOptions.TARGET_CLASS, null) as Class<*>?
        if (targetClass != null && targetClass != SharedStream::class.java) {
            Failures.fail("Invalid target class configuration for ", this, ": ", targetClass)
            throw NullPointerException()
        }
        // These inserts run after the check, so the capture kind and target class are always
        // overwritten.
        options.insert(UseCaseOptions.CAPTURE_KIND, CaptureKind.STREAM_SHARING)
        options.insert(TargetOptions.TARGET_CLASS, SharedStream::class.java)
        // A name the caller already set is kept. Otherwise the name becomes the SharedStream
        // canonical name plus "-" plus a random UUID, so each adapter gets a different name.
        if (options.retrieve(TargetOptions.TARGET_NAME, null) == null) {
            options.insert(TargetOptions.TARGET_NAME, SharedStream::class.java.canonicalName + "-" + UUID.randomUUID())
        }
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(aClass: Class<*>) {
        kind = 0
        target = aClass
    }

    /**
     * Chooses the initial target from kind: 10 gives a plain lock-style object, 13 gives a fresh
     * TaskState, and any other value gives an empty LinkedHashSet.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            10 -> {
                target = Any()
                Handler(Looper.getMainLooper(), HandlerCallback(0, this))
            }
            13 -> target = TaskState()
            else -> target = LinkedHashSet<Any?>()
        }
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        this.target = value
    }

    /**
     * The owner argument is not stored. Only the atomic start state is kept, beginning at PENDING.
     */
    constructor(owner: StartOwner) {
        kind = 9
        target = AtomicValues.of(StartState.PENDING)
    }

    /**
     * Collects from the wrapped DataFlow through a ForwardingCollector. It returns the suspension
     * marker unchanged so the caller suspends too, and otherwise replaces the inner result with
     * Unit.
     */
    override fun invoke(collector: DataCollector?, continuation: CoroutineContinuation?): Any? {
        val outcome = (target as DataFlow).invoke(ForwardingCollector(collector, 1), continuation)
        if (outcome === CoroutineMarker.COROUTINE_SUSPENDED) {
            return outcome
        }
        return Unit
    }

    override fun onDocumentScanResult(data: Any?) {
        when (kind) {
            // Kind 18 ignores `data` and completes the source of the CompletionHost held by the
            // nested adapter.
            18 -> {
                ((target as ScanResultAdapter).target as CompletionHost).source.complete()
            }
            else -> {
                val activity = target as GmsDocumentScanningDelegateActivity
                val scanResult = data as DocumentResult?
                var resultCount = 0
                // With a result, the result is returned under "extra_scanning_result" with
                // RESULT_OK. The count prefers the page list over the PDF: 3 pages give 3, and no
                // pages and no PDF give 0. A null result reports CANCELLED with 0.
                if (scanResult != null) {
                    val intent = Intent()
                    intent.putExtra("extra_scanning_result", scanResult)
                    activity.setResult(Activity.RESULT_OK, intent)
                    val pages = scanResult.pages
                    val pdf = scanResult.pdf
                    if (pages != null) {
                        resultCount = pages.size
                    } else if (pdf != null) {
                        resultCount = pdf.pageCount
                    }
                    activity.o(ScanStatus.NO_ERROR, resultCount)
                    activity.finish()
                } else {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.o(ScanStatus.CANCELLED, 0)
                    activity.finish()
                }
            }
        }
    }

    // Resumes the start step: moves the state from PENDING to CREATING.
    fun start(frame: CoroutineFrame?): Any? {
        val startFrame: StartFrame
        // In the coroutine frame convention, a set sign bit on label marks a frame being resumed.
        // Clearing the bit reuses that frame; otherwise a new StartFrame wraps the caller's
        // continuation.
        if (frame is StartFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label -= Int.MIN_VALUE
            startFrame = frame
        } else {
            startFrame = StartFrame(this, frame)
        }
        val result = startFrame.result
        val label = startFrame.label
        if (label == 0) {
            ResultChecks.throwOnFailure(result)
            throw NullPointerException()
        }
        if (label == 1) {
            ResultChecks.throwOnFailure(result)
            // Any failure stored in the frame is rethrown first. The transition succeeds only
            // while the state is still PENDING.
            if (!(target as AtomicValue).compareAndSet(StartState.PENDING, StartState.CREATING)) {
                throw NullPointerException()
            }
            return Unit
        }
        // Reached only for labels other than 0 and 1.
        IllegalStates.raise("call to 'resume' before 'invoke' with coroutine")
        return null
    }

    fun ensureNotCreating() {
        // The state becomes CREATED even when this throws. It throws only if the previous state
        // was CREATING, for example right after `start` moved PENDING to CREATING.
        if ((target as AtomicValue).getAndSet(StartState.CREATED) == StartState.CREATING) {
            throw NullPointerException()
        }
    }

    override fun timeout(source: ReactiveSource): ReactiveSource {
        // The scheduler comes from the target SchedulerHolder, and the time unit is fixed to
        // seconds.
        val scheduler = (target as SchedulerHolder).scheduler
        ObjectChecks.requireNonNull("unit is null", TimeUnit.SECONDS)
        ObjectChecks.requireNonNull("scheduler is null", scheduler)
        return ScheduledSource(source, scheduler, 0).compose(OperatorFunction(12))
    }

    fun cancel() {
        // A false result from tryCancel means the task already finished, so the error is raised.
        if ((target as TaskState).tryCancel()) {
            return
        }
        IllegalStates.raise("Cannot cancel a completed task.")
    }

    fun setException(e: Exception?) {
        val task = target as TaskState
        // Only the first completion under the lock wins. It marks the task done, stores the error
        // (null is allowed), wakes threads waiting on the lock and dispatches completion. A later
        // call leaves the block and raises outside the lock.
        synchronized(task.lock) {
            if (!task.completed) {
                task.completed = true
                task.error = e
                (task.lock as java.lang.Object).notifyAll()
                task.dispatchCompletion()
                return
            }
        }
        IllegalStates.raise("Cannot set the error on a completed task.")
    }

    fun setResult(result: Any?) {
        if ((target as TaskState).trySetResult(result)) {
            return
        }
        IllegalStates.raise("Cannot set the result of a completed task.")
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onInstallResult(code: Int, e: Any?) {

        // Code 9 and any unlisted code produce an empty diagnostic key.
        val diagnosticKey: String = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        when (code) {
            // Only codes 6, 7 and 8 log at error level with `e`. For them `e` must be a Throwable
            // or null, or the cast fails.
            6, 7, 8 -> {
                Log.e("ProfileInstaller", diagnosticKey, e as Throwable?)
            }

            else -> {
                Log.d("ProfileInstaller", diagnosticKey)
            }
        }

        // The code is passed back to the receiver in every case, including unknown codes.
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    override fun onBarcodeResult(data: Any?) {
        val activity: Activity = target as GmsBarcodeScanningDelegateActivity
        val outcome = data as ActivityOutcome
        val intent = outcome.data
        val resultCode = outcome.resultCode
        val defaultErrorCode = 13

        // Success needs RESULT_OK, an intent and the barcode extra all together. Anything else is
        // delivered as null with the intent's error code, and 13 is used when the extra or the
        // intent is missing.
        if (resultCode == Activity.RESULT_OK && intent != null && intent.hasExtra("extra_barcode_result")) {
            val bArray = intent.getByteArrayExtra("extra_barcode_result")
            NullChecks.checkNotNull(bArray)
            val parcel = Parcel.obtain()
            parcel.unmarshall(bArray!!, 0, bArray.size)
            // `unmarshall` leaves the read position at the end of the data, so it is reset before
            // the creator reads.
            parcel.setDataPosition(0)
            val barcode = ParcelableBarcode.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            BarcodeResultSink.deliver(BarcodeOutcome(TaggedValue(13, barcode)), 0)
        } else {
            BarcodeResultSink.deliver(
                null,
                if (intent != null) intent.getIntExtra("extra_error_code", defaultErrorCode) else defaultErrorCode
            )
        }
        // The delegate activity finishes on both paths.
        activity.finish()
    }

    override fun loadScriptFromAssets(mgr: AssetManager, assetUrl: String, e: Boolean) {
        val instance = target as ReactInstance

        // The source URL is stored before loading, and the boolean flag is not read.
        instance.a.b.set(assetUrl)

        ReactInstance.a(instance, mgr, assetUrl)
    }

    override fun loadScriptFromFile(
        filePath: String,
        sourceUrl: String,
        e: Boolean
    ) {
        val instance = target as ReactInstance

        instance.a.b.set(sourceUrl)

        ReactInstance.b(instance, filePath, sourceUrl)
    }

    override fun loadSplitBundleFromFile(filePath: String, sourceUrl: String) {
        // Unlike the other two loaders, this one does not store the URL first.
        ReactInstance.b(target as ReactInstance, filePath, sourceUrl)
    }

    override fun getConfig(): MutableOptions {
        return target as MutableOptions
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Forwards the click with id 0 and returns the callback's handled flag.
        return (target as MenuHost).callback.onMenuItemSelected(0, item)
    }

    override fun createRegistry(): UseCaseOptions {
        // Reads the same MutableOptions that the kind-12 constructor filled in.
        return SharedStreamConfig(
            ImmutableOptions.copyOf(target as MutableOptions)
        )
    }

    override fun resolveCustomEventName(eventName: String): String? {
        return (target as UIManagerModule).resolveCustomDirectEventName(eventName)
    }

    override fun setSourceURLs(sourceUrl: String, filePath: String) {
        // Only `sourceUrl` is stored, and `filePath` is not used.
        (target as ReactInstance).a.b.set(sourceUrl)
    }

}
