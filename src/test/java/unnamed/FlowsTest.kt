package unnamed

import android.app.Activity
import android.os.Looper
import android.view.MenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.util.concurrent.TimeoutException

class MenuActivity : Activity() {
    var selected: MenuItem? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        selected = item
        return true
    }
}

@RunWith(RobolectricTestRunner::class)
class FlowsTest {
    @Test
    fun invokeForwardsEachValueToTheCollector() {
        val got = ArrayList<Any?>()
        val flow = DataFlow { collector, k -> collector!!.emit(1, k); collector.emit(2, k) }
        assertEquals(Unit, ScanResultAdapter(0, flow).invoke({ value, _ -> got.add(value) }, null))
        assertEquals(listOf(1, 2), got)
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
        assertEquals(listOf("a", "end"), seen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, seen.size)
        assertTrue(seen[2] is TimeoutException)
    }

    @Test
    fun menuClickReachesTheActivity() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        val item = RoboMenuItem(7)
        assertTrue(ScanResultAdapter(0, MenuHost(activity)).onMenuItemClick(item))
        assertSame(item, activity.selected)
    }

    @Test
    fun kind10BuildsWithItsHandler() {
        assertEquals(10, ScanResultAdapter(10).kind)
    }
}
