/*
 * Unit tests for the option, task and start behaviour of ScanResultAdapter. The option tests
 * expect the constructor to fill a MutableOptions with the SharedStream target and capture kind.
 * They also expect it to generate a distinct name when none is set, and to reject another target
 * class without touching the map. The task tests drive a TaskState through setResult, setException
 * and cancel. The start tests resume StartFrame objects by hand with chosen labels.
 */
package unnamed

import org.junit.Assert.*
import org.junit.Test
import kotlin.concurrent.thread

class OptionsAndTasksTest {
    private fun ReadableOptions.name() = retrieve(TargetOptions.TARGET_NAME, null) as String?

    @Test
    fun adapterMakesOptionsDescribeASharedStream() {
        val fresh = MutableOptions()
        val other = MutableOptions()
        val named = MutableOptions()
        named.insert(TargetOptions.TARGET_CLASS, SharedStream::class.java)
        named.insert(TargetOptions.TARGET_NAME, "front")
        val config = ScanResultAdapter(fresh).createRegistry().options
        ScanResultAdapter(other)
        ScanResultAdapter(named)
        for (options in listOf(fresh, named, config)) {
            assertEquals(CaptureKind.STREAM_SHARING, options.retrieve(UseCaseOptions.CAPTURE_KIND, null))
            assertEquals(SharedStream::class.java, options.retrieve(TargetOptions.TARGET_CLASS, null))
        }
        assertEquals("front", named.name())
        // A generated name is the canonical class name, a dash, then a part that differs between
        // adapters, as the next assertion checks.
        assertTrue(fresh.name()!!.startsWith(SharedStream::class.java.canonicalName + "-"))
        assertNotEquals(fresh.name(), other.name())
        val first = fresh.name()
        // config was copied through ImmutableOptions.copyOf, so this later insert into fresh must
        // not change its name.
        fresh.insert(TargetOptions.TARGET_NAME, "later")
        assertEquals(first, config.name())
    }

    @Test
    fun anotherTargetClassFailsAndLeavesTheOptions() {
        val options = MutableOptions()
        options.insert(TargetOptions.TARGET_CLASS, String::class.java)
        val e = assertThrows(IllegalArgumentException::class.java) { ScanResultAdapter(options) }
        assertTrue(e.message!!.startsWith("Invalid target class configuration for "))
        // A failed constructor must leave the map as it was: the class stays, and neither a
        // capture kind nor a name is added.
        assertEquals(String::class.java, options.retrieve(TargetOptions.TARGET_CLASS, null))
        assertNull(options.retrieve(UseCaseOptions.CAPTURE_KIND, null))
        assertNull(options.name())
    }

    @Test
    fun setResultCompletesTheTaskOnce() {
        val adapter = ScanResultAdapter(13)
        // The adapter built with 13 exposes its TaskState through target, so the test reads
        // completion fields directly.
        val task = adapter.target as TaskState
        var runs = 0
        task.addListener { runs++ }
        adapter.setResult("v")
        assertEquals("v", task.result)
        // Each later completion attempt must throw IllegalStateException with a "Cannot ... a
        // completed task." message.
        for (call in listOf({ adapter.setResult(1) }, { adapter.setException(Exception()) }, { adapter.cancel() })) {
            val e = assertThrows(IllegalStateException::class.java) { call() }
            assertTrue(e.message!!.matches(Regex("Cannot .* a completed task\\.")))
        }
        assertEquals("v", task.result)
        // The listener was queued before completion, and finish dispatched it exactly once, so
        // runs stays 1 despite the three rejected calls.
        assertEquals(1, runs)
    }

    @Test
    fun setExceptionWakesAWaiterAndCancelEndsAFreshTask() {
        val adapter = ScanResultAdapter(13)
        val task = adapter.target as TaskState
        // The waiter blocks in lock.wait until completed is set; only the notifyAll that finish
        // issues under the lock can wake it.
        val waiter = thread { synchronized(task.lock) { while (!task.completed) (task.lock as Object).wait() } }
        // Spins until the waiter is parked in wait, so the notify cannot be sent before anyone is
        // waiting.
        while (waiter.state != Thread.State.WAITING) Thread.yield()
        val error = Exception("e")
        adapter.setException(error)
        // The join gives up after 5 s; isAlive then shows whether the wake-up arrived.
        waiter.join(5000)
        assertFalse(waiter.isAlive)
        assertSame(error, task.error)
        val fresh = ScanResultAdapter(13)
        fresh.cancel()
        assertTrue((fresh.target as TaskState).canceled)
    }

    @Test
    fun kind18CompletesTheHostsTask() {
        val task = TaskState()
        // The inner adapter wraps a CompletionHost around the task; the adapter built with 18 must
        // pass any document result on and complete that task.
        ScanResultAdapter(18, ScanResultAdapter(0, CompletionHost(task))).onDocumentScanResult("anything")
        assertTrue(task.completed)
    }

    @Test
    fun startMovesPendingToCreatingOnce() {
        val adapter = ScanResultAdapter(object : StartOwner {})
        // Resumes a fresh frame with the given label; resume ORs in Int.MIN_VALUE, setting the
        // sign bit, before calling start.
        fun resume(label: Int, result: Any? = null) = StartFrame(adapter, null).also { it.label = label }.resume(result)
        // The first resume returns Unit and a second throws NullPointerException. The first
        // ensureNotCreating throws too; the second passes and leaves the state CREATED.
        assertEquals(Unit, resume(1))
        assertThrows(NullPointerException::class.java) { resume(1) }
        assertThrows(NullPointerException::class.java) { adapter.ensureNotCreating() }
        adapter.ensureNotCreating()
        assertEquals(StartState.CREATED, (adapter.target as AtomicValue).get())
    }

    @Test
    fun startRejectsUnknownLabelsAndRethrowsFailures() {
        val adapter = ScanResultAdapter(object : StartOwner {})
        val frame = StartFrame(adapter, null)
        frame.label = 2
        // Any label other than 1 must give IllegalStateException with this exact message.
        val e = assertThrows(IllegalStateException::class.java) { frame.resume(null) }
        assertEquals("call to 'resume' before 'invoke' with coroutine", e.message)
        val failure = UnsupportedOperationException()
        frame.label = 1
        // With label 1, a Throwable passed as the result is rethrown as itself, as
        // ResultChecks.throwOnFailure does. The state stays PENDING.
        assertSame(failure, assertThrows(UnsupportedOperationException::class.java) { frame.resume(failure) })
        assertEquals(StartState.PENDING, (adapter.target as AtomicValue).get())
    }
}
