/*
 * Builds the connect intent for XMVpnService from a node's id, host, port, cipher and display
 * name. Also names the permission that app-private dynamic receivers use.
 */
package util

import android.content.Context
import android.content.Intent
import com.zalbenor.android.vpn.XMVpnService
import com.zalbenor.android.vpn.model.NodeConfig

object VpnUtils {

    /** Asks XMVpnService to connect to the node; it goes to the foreground at once. */
    @JvmStatic
    fun startVpn(context: Context, node: NodeConfig) {
        val intent = Intent(context, XMVpnService::class.java)
            .setAction(XMVpnService.ACTION_CONNECT)
            .putExtra(XMVpnService.EXTRA_NODE_ID, node.id)
            .putExtra(XMVpnService.EXTRA_SERVER_HOST, node.host)
            .putExtra(XMVpnService.EXTRA_SERVER_PORT, node.port)
            .putExtra(XMVpnService.EXTRA_SERVER_CIPHER, node.cipher)
            .putExtra(XMVpnService.EXTRA_SERVER_NAME, node.displayName)
        // startForegroundService needs Android 8 or later, and the started service must call
        // startForeground within a few seconds or the system stops it.
        context.startForegroundService(intent)
    }

    /** Only senders holding this app-private permission reach receivers registered with it. */
    @JvmStatic
    fun receiverPermission(context: Context): String =
        context.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"
}
