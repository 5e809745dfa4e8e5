package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class OptionsTest {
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
        assertTrue(fresh.name()!!.startsWith(SharedStream::class.java.canonicalName + "-"))
        assertNotEquals(fresh.name(), other.name())
        val first = fresh.name()
        fresh.insert(TargetOptions.TARGET_NAME, "later")
        assertEquals(first, config.name())
    }

    @Test
    fun anotherTargetClassFailsAndLeavesTheOptions() {
        val options = MutableOptions()
        options.insert(TargetOptions.TARGET_CLASS, String::class.java)
        val e = assertThrows(IllegalArgumentException::class.java) { ScanResultAdapter(options) }
        assertTrue(e.message!!.startsWith("Invalid target class configuration for "))
        assertEquals(String::class.java, options.retrieve(TargetOptions.TARGET_CLASS, null))
        assertNull(options.retrieve(UseCaseOptions.CAPTURE_KIND, null))
        assertNull(options.name())
    }
}
