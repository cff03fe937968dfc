/*
 * Order matters: the tunnel's resources are released before the worker that runs this task is shut
 * down.
 */
package platform

import com.zalbenor.android.vpn.XMVpnService

/** Kind 7: the destroyed service's last task on its worker; frees the tunnel, then the worker. */
class ShutdownTask(private val kind: Int, private val service: XMVpnService) : Runnable {
    override fun run() {
        service.releaseResources()
        service.worker.shutdown()
    }
}
