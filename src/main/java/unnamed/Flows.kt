/*
 * Small flow, reactive and Android callback types. A DataFlow pushes values into a DataCollector
 * along with a continuation, and ForwardingCollector relays each emit unchanged. ScheduledSource
 * puts a TaskScheduler deadline on a ReactiveSource: subscribe starts the timer, then subscribes
 * upstream. Both sides share one AtomicInteger, so whichever acts first decides the outcome.
 * TaskScheduler posts through a Handler, so the timeout runs on the looper's thread.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MenuItem
import android.view.Window
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation

typealias CoroutineContinuation = Continuation<Any?>

object CoroutineMarker {
    // Suspending calls return this same stdlib object to signal that they have not finished.
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

fun interface DataCollector {
    fun emit(value: Any?, continuation: CoroutineContinuation?): Any?
}

fun interface DataFlow {
    fun invoke(collector: DataCollector?, continuation: CoroutineContinuation?): Any?
}

// Passes each value collected on to `collector`.
class ForwardingCollector(private val collector: DataCollector?, @JvmField val kind: Int) : DataCollector {
    /**
     * Returns the downstream result unchanged, so a COROUTINE_SUSPENDED marker reaches the caller;
     * a null collector throws NullPointerException from the !!.
     */
    override fun emit(value: Any?, continuation: CoroutineContinuation?) = collector!!.emit(value, continuation)
}

interface SourceObserver {
    fun onNext(item: Any?)
    fun onError(error: Throwable)
    fun onComplete()
}

fun interface ReactiveSource {
    fun subscribe(observer: SourceObserver)

    fun compose(function: OperatorFunction) = function.apply(this)
}

class OperatorFunction(@JvmField val kind: Int) {
    /**
     * Hands back the source unchanged whatever kind holds, so compose yields the same source it
     * was called on.
     */
    fun apply(source: ReactiveSource) = source
}

interface SourceTransformer {
    fun timeout(source: ReactiveSource): ReactiveSource
}

// Runs tasks after a delay on the looper's thread.
class TaskScheduler(looper: Looper) {
    private val handler = Handler(looper)

    fun schedule(delay: Long, unit: TimeUnit, task: Runnable) {
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing; for example, 30
        // seconds becomes a 30000 ms delay.
        handler.postDelayed(task, unit.toMillis(delay))
    }
}

class SchedulerHolder(@JvmField val scheduler: TaskScheduler)

// Passes the source on, unless `timeout` seconds pass on the scheduler before it delivers.
class ScheduledSource(
    private val source: ReactiveSource,
    private val scheduler: TaskScheduler,
    private val timeout: Long
) : ReactiveSource {
    override fun subscribe(observer: SourceObserver) {
        // 0 waits, 1 has delivered, 2 has timed out.
        val state = AtomicInteger()
        // True for the first delivery, which moves 0 to 1, and for every later one while the state
        // stays 1. False once the timer has set 2, so upstream signals after a timeout are
        // dropped.
        fun open() = state.compareAndSet(0, 1) || state.get() == 1
        scheduler.schedule(timeout, TimeUnit.SECONDS) {
            // Fires the error only if nothing was delivered first. With timeout 5, a source silent
            // for 5 s gets exactly one TimeoutException, and the timer of a source that already
            // delivered does nothing.
            if (state.compareAndSet(0, 2)) observer.onError(TimeoutException())
        }
        source.subscribe(object : SourceObserver {
            override fun onNext(item: Any?) {
                if (open()) observer.onNext(item)
            }

            override fun onError(error: Throwable) {
                if (open()) observer.onError(error)
            }

            override fun onComplete() {
                if (open()) observer.onComplete()
            }
        })
    }
}

typealias MenuClickListener = MenuItem.OnMenuItemClickListener

class MenuHost(@JvmField val callback: Window.Callback)

// The callback of the kind-10 adapter's Handler; it leaves every message to the Handler.
class HandlerCallback(@JvmField val kind: Int, @JvmField val adapter: ScanResultAdapter) : Handler.Callback {
    override fun handleMessage(msg: Message) = false
}
