package com.zalbenor.android

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.IBinder
import android.os.RemoteException
import android.widget.FrameLayout
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo
import app.connection.ConnectionTracker
import app.dynamic.ByteArrayWrapper
import app.home.VpnStateReceiver
import app.remote.ClientRequest
import app.remote.CompletionApiCall
import app.remote.TaskApiCall
import app.vpn.DispatchTask
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The Play services helpers and the other merged tasks. */
class PlatformHelpersTest : AppTestBase() {

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) = Unit
        override fun onServiceDisconnected(name: ComponentName?) = Unit
    }

    private fun install(packageName: String, flags: Int) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        this.packageName = packageName
        applicationInfo = ApplicationInfo().apply { this.packageName = packageName; this.flags = flags }
    })

    @Test
    fun connectionTrackerRefusesStoppedPackagesAndUnbindsQuietly() {
        install("org.example.stopped", ApplicationInfo.FLAG_STOPPED)
        install("org.example.running", 0)
        val tracker = ConnectionTracker()
        val stopped = Intent().setComponent(ComponentName("org.example.stopped", "org.example.stopped.Sync"))
        val running = Intent().setComponent(ComponentName("org.example.running", "org.example.running.Sync"))
        assertFalse(tracker.bind(app, "sync", stopped, connection, null))
        assertTrue(tracker.bind(app, "sync", running, connection, null))
        assertTrue(shadowOf(app).boundServiceConnections.contains(connection))
        tracker.unbind(app, connection)
        tracker.unbind(app, connection)
    }

    @Test
    fun byteArrayWrapperIsAnObjectWrapperBinder() {
        val bytes = byteArrayOf(1, 2, 3)
        val wrapper = ByteArrayWrapper(bytes)
        assertTrue(wrapper.data === bytes)
        assertEquals("com.google.android.gms.dynamic.IObjectWrapper", wrapper.interfaceDescriptor)
    }

    @Test
    fun completionCallSettlesItsTaskOnce() {
        val done = TaskCompletionSource<Boolean>()
        val call = CompletionApiCall(done)
        assertFalse(call.checkAvailable(ClientRequest()))
        call.runSafely(ClientRequest())
        assertEquals(false, done.task.result)
        call.runSafely(ClientRequest())

        val failed = TaskCompletionSource<Boolean>()
        CompletionApiCall(failed).onFailure(Status(8))
        assertEquals(8, (failed.task.exception as ApiException).statusCode)

        val broken = TaskCompletionSource<Boolean>()
        CompletionApiCall(broken).runSafely(ClientRequest().apply { registeredListeners[null] = "listener" })
        assertTrue(broken.task.exception is ClassCastException)
        assertEquals(19, TaskApiCall.toStatus(RemoteException("gone")).statusCode)
    }

    @Test
    fun fontMetadataLoadReportsAMissingProviderAndShutsItsExecutorDown() {
        val executor = ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        var failure: Throwable? = null
        val callback = object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) = Unit
            override fun onFailed(throwable: Throwable?) { failure = throwable }
        }
        DispatchTask(app, callback, executor, 1).run()
        assertEquals("EmojiCompat font provider not available on this device.", failure!!.message)
        assertTrue(executor.isShutdown)
    }

    @Test
    fun otherTasksEndTheTransitionAndPassTheBroadcastOn() {
        val parent = FrameLayout(app)
        val child = FrameLayout(app)
        parent.addView(child)
        parent.startViewTransition(child)
        var ended = false
        DispatchTask(parent, child, Runnable { ended = true }, 2).run()
        assertTrue(ended)

        var heard = 0
        VpnStateReceiver(3, callbacks.BroadcastTarget { heard++ }).onReceive(app, Intent("any"))
        assertEquals(1, heard)
    }
}
