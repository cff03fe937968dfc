/*
 * Points libbox at the app's storage: the files directory as base path, its sing-box subfolder as
 * working path, and the cache directory for temporary files. It then marks the VPN service's
 * runtime as ready. minLevel is only held by each instance.
 */
package logging

import android.content.Context
import com.zalbenor.android.vpn.XMVpnService
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.SetupOptions
import java.io.File

/** libbox setup for the VPN service; an instance records the least log level it is made for. */
class Logger(val minLevel: Int) {
    companion object {
        /**
         * Sets libbox up in the app's own folders; connects are refused until it succeeds.
         */
        @JvmStatic
        fun setup(context: Context) {
            val base = context.filesDir
            Libbox.setup(SetupOptions().apply {
                setBasePath(base.path)
                setWorkingPath(File(base, "sing-box").path)
                setTempPath(context.cacheDir.path)
            })
            // This is set only after Libbox.setup returns, so if setup throws, the flag keeps its
            // previous value.
            XMVpnService.runtimeReady = true
        }
    }
}
