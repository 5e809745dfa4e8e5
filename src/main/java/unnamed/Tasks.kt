package unnamed

import java.util.concurrent.atomic.AtomicReference

// A task that completes once: with a result, an error or a cancellation.
class TaskState {
    @JvmField val lock = Any()
    @JvmField var completed = false
    @JvmField var canceled = false
    @JvmField var error: Exception? = null
    @JvmField var result: Any? = null
    private val listeners = ArrayList<(TaskState) -> Unit>()

    // Runs the listener when the task completes, or at once when it already has.
    fun addListener(listener: (TaskState) -> Unit) {
        synchronized(lock) {
            if (!completed) {
                listeners += listener
                return
            }
        }
        listener(this)
    }

    fun tryCancel() = finish { canceled = true }

    fun trySetResult(value: Any?) = finish { result = value }

    fun complete() {
        trySetResult(null)
    }

    // Runs each waiting listener once.
    fun dispatchCompletion() {
        val waiting = synchronized(lock) { listeners.toList().also { listeners.clear() } }
        waiting.forEach { it(this) }
    }

    private inline fun finish(store: () -> Unit): Boolean {
        synchronized(lock) {
            if (completed) return false
            completed = true
            store()
            (lock as java.lang.Object).notifyAll()
            dispatchCompletion()
        }
        return true
    }
}

class CompletionHost(@JvmField val source: TaskState)

interface SuccessListener {
    fun onDocumentScanResult(data: Any?)
}

interface StartOwner

enum class StartState { PENDING, CREATING, CREATED }

typealias AtomicValue = AtomicReference<Any?>

object AtomicValues {
    @JvmStatic
    fun of(value: Any?) = AtomicValue(value)
}

open class CoroutineFrame {
    @JvmField var label = 0
    @JvmField var result: Any? = null
}

// The frame of ScanResultAdapter.start; `completion` is the caller's frame.
class StartFrame(private val adapter: ScanResultAdapter, @JvmField val completion: CoroutineFrame?) : CoroutineFrame() {
    fun resume(value: Any?): Any? {
        result = value
        label = label or Int.MIN_VALUE
        return adapter.start(this)
    }
}
